/*
 * Declares a class with no members, holding no state or behaviour.
 */
package com.nortatec.app.Libraries;

public class Prayer {
}
