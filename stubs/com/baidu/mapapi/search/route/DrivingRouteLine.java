/*
 * Stand-in for the Baidu search SDK's DrivingRouteLine (not served by any registry): a route with
 * its steps and ends.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

public class DrivingRouteLine {
    private final List<DrivingStep> steps;
    private final RouteNode starting, terminal;

    DrivingRouteLine(List<DrivingStep> steps, RouteNode starting, RouteNode terminal) {
        this.steps = steps;
        this.starting = starting;
        this.terminal = terminal;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }
}
