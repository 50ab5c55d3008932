/*
 * A callback reporting whether the user interface is enabled or disabled.
 */
package com.pspdfkit.framework;

public abstract interface UserInterfaceListener {
   public abstract void onUserInterfaceEnabled(boolean isEnabled);
}
