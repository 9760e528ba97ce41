/*
 * Stand-in for a Mobvista ad campaign (none is ever delivered here).
 */
package com.mobvista.msdk.out;

public class Campaign {
}
