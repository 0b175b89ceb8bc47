/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.starface.core.component.events;

public class StarfaceEventService {
}
