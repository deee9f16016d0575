/*
 * An empty final class with no members, so it holds no state and has no behavior.
 */
package com.evlevan.dot.Doctor;

public final class AddLabOrders$11$$ExternalSyntheticBackport0 {
}
