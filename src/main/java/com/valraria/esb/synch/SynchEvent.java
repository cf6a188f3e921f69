/*
 * Keeps a per-thread SynchEvent that pairs the current EsbEvent with the Synchronization being
 * run, and builds from them the source and target end point templates and the routes between
 * matching end points. On each thread set must be called before get, which throws otherwise, and
 * reset clears the slot. Both templates are built on first use and cached on the instance.
 * Building the target template can write a default target database id back into the event.
 */
package com.valraria.esb.synch;

import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.esb.EsbEvent;
import com.valraria.esb.synch.routing.EndPoint;
import com.valraria.esb.synch.routing.EndPointTemplate;
import com.valraria.esb.synch.routing.Route;

import java.util.List;

import net.model3.collections.ListX;
import net.model3.lang.StringX;

/**
 * Thread-bound context holding the synchronization being run for a given EsbEvent
 */
public class SynchEvent {

    private static final ThreadLocal<SynchEvent> context = new ThreadLocal<SynchEvent>();

    public final Synchronization synchronization;

    public final EsbEvent event;

    private transient EndPointTemplate _from;

    private transient EndPointTemplate _to;

    /**
     * Throws rather than returning null when set was never called on this thread, or when reset
     * has cleared it since.
     */
    public static SynchEvent get() {
        if (context.get() == null) {
            throw new RuntimeException("no synch event found");
        }
        return context.get();
    }

    public static SynchEvent set(EsbEvent event, Synchronization synchronization) {
        context.set(new SynchEvent(synchronization, event));
        return get();
    }

    public static void reset() {
        context.remove();
    }

    private SynchEvent(Synchronization synchronization, EsbEvent event) {
        this.synchronization = synchronization;
        this.event = event;
    }

    /**
     * A blank company id on the event means every company of the client database; otherwise the
     * result is a one-element list holding the event's company.
     */
    public List<Company> getCompanies() {
        if (StringX.isBlank(event.companyId.get())) {
            return event.getClientDatabase().companies.get();
        } else {
            return ListX.create(event.getCompany());
        }
    }

    /**
     * Each source end point is paired with the first target end point that has the same company id
     * and division id, and the break skips any later matches. A source with no such target gets no
     * route. For example, sources (01,A) and (02,B) with targets (01,A) and (03,C) give a single
     * route, (01,A) to (01,A).
     */
    public Iterable<Route> getRoutes() {
        List<Route> routes = ListX.create();
        List<EndPoint> froms = synchronization.getSynchPer().getEndPoints(getFromTemplate());
        List<EndPoint> tos = synchronization.getSynchPer().getEndPoints(getToTemplate());
        for (EndPoint from : froms) {
            for (EndPoint to : tos) {
                if (to.getCompanyId().equals(from.getCompanyId()) && to.getDivisionId().equals(from.getDivisionId())) {
                    routes.add(new Route(from, to));
                    break;
                }
            }
        }

        return routes;
    }

    public EndPointTemplate getFromTemplate() {
        if (_from == null) {
            _from = new EndPointTemplate(this, event.fromDatabaseId.get(), event.companyId.get(),
                    event.divisionId.get(), synchronization.getFromTable());
        }
        return _from;
    }

    /**
     * If the event names no target database, one is chosen here. An enterprise source database
     * sends to the company's own database, and any other source database sends to the enterprise
     * database. The chosen id is stored in the event itself, so later readers of toDatabaseId see
     * it too, and the source template gets built as a side effect.
     */
    public EndPointTemplate getToTemplate() {
        if (_to == null) {
            if (StringX.isBlank(event.toDatabaseId.get())) {
                if (getFromTemplate().getDatabase().isEnterprise()) {
                    event.toDatabaseId.set(event.getCompany().database.get().id.get());
                } else {
                    event.toDatabaseId.set(Database.getEnterpriseDatabase().id.get());
                }
            }

            _to = new EndPointTemplate(this, event.toDatabaseId.get(), event.companyId.get(), event.divisionId.get(),
                    synchronization.getToTable());
        }

        return _to;
    }

}
