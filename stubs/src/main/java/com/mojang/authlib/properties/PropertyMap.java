// Stand-in of the server's authlib PropertyMap: properties by name.
package com.mojang.authlib.properties;

import java.util.LinkedHashMap;

/**
 * Holds one property per name, unlike authlib's multimap.
 */
public class PropertyMap extends LinkedHashMap<String, Property> {
}
