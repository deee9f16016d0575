/*
 * An empty public class with no fields or methods.
 */
package com.evlevan.dot.services;

public class WebServiceCoordinator {
}
