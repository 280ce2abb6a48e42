/*
 * Stand-in for the Baidu search SDK's DrivingRouteLine (not served by any registry): a route with
 * its steps, ends, distance (metres) and duration (seconds).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

public class DrivingRouteLine {
    private final List<DrivingStep> steps;
    private final RouteNode starting, terminal;
    private final int distance, duration;

    DrivingRouteLine(List<DrivingStep> steps, RouteNode starting, RouteNode terminal, int distance, int duration) {
        this.steps = steps;
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
        this.duration = duration;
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

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
