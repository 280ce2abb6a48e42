/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.jalnetor.qingcheshulu.modules.home.view;

public class ClusterManageView {

}
