/*
 * Declares a package-private class with no fields, methods or explicit constructor.
 */
package com.norviren.android;

class EmptyHolder {
}
