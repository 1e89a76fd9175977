// Stand-in for com.baidu.mapapi.search.route.WalkingRoutePlanOption of the Baidu map SDK: the two
// ends of a walking route search.
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {
    public PlanNode mFrom;
    public PlanNode mTo;

    public WalkingRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }
}
