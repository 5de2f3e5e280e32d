package com.braritro.powerpro.cablemodem.client.dto;

/**
 * The threshold levels, ordered by severity
 */
public enum ThresholdLevel {
    /**
     * Declaration order is the severity order, so ordinal() and compareTo rank Normal lowest and
     * Failure highest; reordering changes every comparison.
     */
    Normal, Warning, Critical, Failure
}
