package wt.calendar;

import wt.services.ServiceFactory;

/**
 * Class access to the service's singleton service.
 */
public class CalendarHelper {
    /**
     * Resolved once at class initialization; every caller shares this instance.
     */
    public static final CalendarService service = (CalendarService) ServiceFactory.getService(CalendarService.class);
}
