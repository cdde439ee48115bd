/*
 * Declares an empty public class in the utils package, holding no members.
 */
package com.evrovan.utils;

public class JSONUtil {
}
