/*
 * Declares an empty final class in the fragments package with no members.
 */
package com.renvedor.hailo.driver.fragments;

public final class ToLoadingPointState$$ExternalSyntheticBackport0 {
}
