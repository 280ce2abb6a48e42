/*
 * Empty base class with no members, extended by FromTopPopwindow.
 */
package com.jalnetor.qingcheshulu.modules.home.popwindow;

public class BasePopwindow {
}
