package cz.nordevio.fio.api;

/**
 * Validates a direct order form with "validate-direct-order"; the returned order and event ids are
 * then sent to ExecuteDirectOrder.
 */
public class ValidateDirectOrder extends ValidateOrder {

	public ValidateDirectOrder(String appVersion) {
		// Same request and reply as ValidateOrder; only the action name differs.
		super(appVersion, "validate-direct-order");
	}
}
