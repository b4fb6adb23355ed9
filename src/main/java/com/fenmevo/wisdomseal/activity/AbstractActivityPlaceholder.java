/*
 * Declares an empty abstract base class with no members or behavior.
 */
package com.fenmevo.wisdomseal.activity;

public abstract class AbstractActivityPlaceholder {
}
