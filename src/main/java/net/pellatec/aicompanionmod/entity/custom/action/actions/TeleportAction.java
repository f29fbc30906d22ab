/*
 * Adds no behaviour; it completes only when marked complete from outside.
 */
package net.pellatec.aicompanionmod.entity.custom.action.actions;

import net.pellatec.aicompanionmod.entity.custom.action.CompanionAction;

public class TeleportAction extends CompanionAction {
}
