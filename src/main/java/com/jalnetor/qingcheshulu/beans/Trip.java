/*
 * Trip type that declares no fields or methods of its own.
 */
package com.jalnetor.qingcheshulu.beans;

public class Trip {
}
