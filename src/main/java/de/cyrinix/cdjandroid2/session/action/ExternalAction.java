package de.cyrinix.cdjandroid2.session.action;

/*
 * Base type of external actions
 */
public class ExternalAction {
}
