package kd.taxc.totf.mservice.upgrade;

/**
 * Registered in ServiceFactory under its service name.
 */
public class JsxzsyTaxbookDataUpgradeService {
}
