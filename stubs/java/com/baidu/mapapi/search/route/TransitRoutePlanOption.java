// Stand-in for com.baidu.mapapi.search.route.TransitRoutePlanOption of the Baidu map SDK: the two
// ends of a transit route search.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
    public PlanNode mFrom;
    public PlanNode mTo;

    public TransitRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }
}
