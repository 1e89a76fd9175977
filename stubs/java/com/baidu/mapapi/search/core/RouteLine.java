// Stand-in for com.baidu.mapapi.search.core.RouteLine of the Baidu map SDK: one route of an
// answer, with its length, time and steps.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteLine<T extends RouteStep> {
    int distance;
    int duration;
    List<T> steps;

    /** Stand-in only: line made of the one step from start to end. */
    public static <L extends RouteLine<S>, S extends RouteStep> L oneStep(L line, S step, LatLng start,
            LatLng end, int distance, int duration) {
        line.distance = step.distance = distance;
        line.duration = step.duration = duration;
        step.wayPoints = Arrays.asList(start, end);
        line.steps = Collections.singletonList(step);
        return line;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<T> getAllStep() {
        return steps;
    }
}
