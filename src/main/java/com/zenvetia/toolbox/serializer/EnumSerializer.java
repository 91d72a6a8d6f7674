package com.zenvetia.toolbox.serializer;

/**
 * Marker class; only its simple name is used, as a log tag.
 */
public class EnumSerializer {
}
