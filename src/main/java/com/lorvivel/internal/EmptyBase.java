/*
 * Empty abstract base class with no members.
 */
package com.lorvivel.internal;

abstract public class EmptyBase {
}
