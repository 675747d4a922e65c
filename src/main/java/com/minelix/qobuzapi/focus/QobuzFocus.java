/*
 * Wrapper whose only field holds a Focuses page.
 */
package com.minelix.qobuzapi.focus;

public class QobuzFocus {
    public Focuses focus;
}
