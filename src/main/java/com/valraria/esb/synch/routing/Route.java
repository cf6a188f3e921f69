/*
 * Pairs a source and a destination EndPoint. It publishes both onto an EsbEvent as runtime
 * parameters and compares equal to another route only when both ends are equal.
 */
package com.valraria.esb.synch.routing;

import com.valraria.esb.EsbEvent;

/**
 * A Route links two EndPoints together
 */
public class Route {
    private EndPoint _from;
    private EndPoint _to;

    public Route( EndPoint from, EndPoint to ) {
        _from = from;
        _to = to;
    }
    
    public EndPoint from() {
        return _from;
    }
    
    public EndPoint to() {
        return _to;
    }

    /**
     * The source is written twice, unprefixed and with "from", so "companyId" and "fromcompanyId"
     * carry the same value, next to "tocompanyId" for the destination.
     */
    public void addPropertiesToEvent( EsbEvent event) {
        from().addPropertiesToEvent(event, "");
        from().addPropertiesToEvent(event, "from");
        to().addPropertiesToEvent(event, "to");
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_from == null) ? 0 : _from.hashCode());
        result = prime * result + ((_to == null) ? 0 : _to.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Route other = (Route) obj;
        if (_from == null) {
            if (other._from != null)
                return false;
        } else if (!_from.equals(other._from))
            return false;
        if (_to == null) {
            if (other._to != null)
                return false;
        } else if (!_to.equals(other._to))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // For example "Route[from=DB1:C1:D1,to=DB2:C1:D1]", using each endpoint's toString.
        return "Route[from="+from() + ",to=" + to() + "]";
    }


}
