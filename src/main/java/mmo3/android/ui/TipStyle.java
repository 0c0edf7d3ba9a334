/*
 * How GuideTipView marks its target: pointer bubble or animated finger.
 */
package mmo3.android.ui;

public enum TipStyle
{
    CLOUD,
    FINGER
}
