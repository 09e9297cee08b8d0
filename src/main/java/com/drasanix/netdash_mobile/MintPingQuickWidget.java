/*
 * Widget provider variant that takes all its update behaviour from NetDashWidgetProvider
 * unchanged.
 */
package com.drasanix.netdash_mobile;

public final class MintPingQuickWidget extends NetDashWidgetProvider {
}
