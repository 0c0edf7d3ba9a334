/*
 * Four membership tiers; MembershipHandler treats GOLD apart from the other three.
 */
package mmo3.dialog;

public enum MemberTier {
  GOLD,
  SILVER,
  COPPER,
  HONOR;
}
