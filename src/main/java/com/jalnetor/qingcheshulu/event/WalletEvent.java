/*
 * Event type with no fields or constructor arguments.
 */
package com.jalnetor.qingcheshulu.event;

public class WalletEvent {
}
