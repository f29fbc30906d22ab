/*
 * Declares an empty public class with no fields or methods.
 */
package net.pellatec.aicompanionmod.API.providers;

public class CheemsAPIHealthPinger {
}
