package com.evribex.trp.eventbus;

/**
 * Posted whenever the hops or their statistics have changed.
 */
public class HopListChangedEvent {
}
