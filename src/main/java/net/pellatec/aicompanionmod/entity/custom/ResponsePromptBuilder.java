/*
 * Declares an empty public class with no fields or methods.
 */
package net.pellatec.aicompanionmod.entity.custom;

public class ResponsePromptBuilder {
}
