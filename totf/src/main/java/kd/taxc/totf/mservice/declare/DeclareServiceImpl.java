package kd.taxc.totf.mservice.declare;

/**
 * Registered in ServiceFactory under its service name.
 */
public class DeclareServiceImpl {
}
