package kd.taxc.totf.mservice.taxrange;

/**
 * Registered in ServiceFactory under its service name.
 */
public class TaxableListQueryServiceImpl {
}
