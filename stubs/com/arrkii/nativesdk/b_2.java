/*
 * Stand-in for the AppSnt ("arrkii") native SDK's campaign (its obfuscated name kept); none is
 * ever delivered here.
 */
package com.arrkii.nativesdk;

public class b_2 {
}
