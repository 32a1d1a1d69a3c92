/*
 * Contract for launcher-specific badgers: executeBadge applies a badge count to a component's icon
 * and may throw ShortcutBadgeException, and getSupportLaunchers returns a list of strings.
 */
package com.elsarix.extension.notifications.badge.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadgeException;

/**
 * 
 * Interface for the Launcher-specific classes
 * 
 *
 */
public interface Badger {

    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    List<String> getSupportLaunchers();

}
