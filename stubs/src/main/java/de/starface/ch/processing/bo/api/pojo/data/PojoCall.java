/* Stand-in for the PBX host's module API, which cannot be had outside the host: only what the module calls. */
package de.starface.ch.processing.bo.api.pojo.data;

public class PojoCall {
}
