/*
 * Each constant turns an EndPointTemplate into the endpoints to synch at its level. Database gives
 * one endpoint for the whole template. Company gives one per company of the current SynchEvent.
 * Division gives one per division the template yields. FirstDivisionInCompany gives one for each
 * company's first division. The last two pass their list through
 * TableInfoPlugin.processEndPointsForMembers, which decides the final list.
 */
package com.valraria.esb.synch.routing;

import com.valraria.corp.Company;
import com.valraria.corp.Division;
import com.valraria.esb.synch.SynchEvent;
import com.valraria.esb.synch.TableInfoPlugin;

import java.util.List;

import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

/**
 * Specifies the granularity at which Synch should occur
 *
 * A SynchPer takes an EndPointTemplate and returns a set of Endpoints which need to
 * get synched based on the granularity specified.
 */
public enum SynchPer {

    Database {
        @Override
        public List<EndPoint> getEndPoints(EndPointTemplate epTemplate) {
            // Neither company nor division is set, so the single endpoint covers the whole
            // database of the template.
            return ListX.create( new EndPoint( epTemplate ) );
        }
    }, 
    Company {

        @Override
        public List<EndPoint> getEndPoints(EndPointTemplate epTemplate) {
            List<EndPoint> endpoints = ListX.create();
            // Companies come from the current SynchEvent, not from the template, so a company set
            // on the template does not limit this list.
            for (Company company : SynchEvent.get().getCompanies()) {
                endpoints.add(new EndPoint( epTemplate, company ));
            }
            return endpoints;
        }
    }, 
     Division {

        // Fetched from the DependencyInjector when this constant is initialized;
        // FirstDivisionInCompany holds its own separately fetched reference.
        TableInfoPlugin _tableInfoPlugin = DependencyInjector.getInstance(TableInfoPlugin.class);

        @Override
        public List<EndPoint> getEndPoints(EndPointTemplate epTemplate) {
            List<EndPoint> endpoints = ListX.create();
            for (Division division : epTemplate.getDivisions()) {
                endpoints.add(new EndPoint( epTemplate, division ));
            }
            // The returned list is whatever the plugin produces from these division endpoints and
            // the template.
            return _tableInfoPlugin.processEndPointsForMembers(endpoints,epTemplate);
        }
    }, 
    FirstDivisionInCompany {

        TableInfoPlugin _tableInfoPlugin = DependencyInjector.getInstance(TableInfoPlugin.class);

        @Override
        public List<EndPoint> getEndPoints(EndPointTemplate epTemplate) {
            List<EndPoint> endpoints = ListX.create();
            for (Company company : SynchEvent.get().getCompanies()) {
                // Companies with no divisions add no endpoint, so the result can be shorter than
                // the company list.
                if (company.divisions.size()>0) {
                    endpoints.add(new EndPoint( epTemplate, company.divisions.get(0) ));
                }
            }
            return _tableInfoPlugin.processEndPointsForMembers(endpoints, epTemplate);
        }
    };
    
    public abstract List<EndPoint> getEndPoints(EndPointTemplate epTemplate);
    
}
