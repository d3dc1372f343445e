/*
 * Unchecked exception that carries an agent status, an error code, a detail and a message. It is
 * built either from an EshishoSdkExceptionType constant or from four separate strings.
 */
package jp.co.pelvaza.es.error;

public class EshishoSdkException extends RuntimeException {

	private final String agentStatus;
	private final String errorCode;
	private final String errorDetail;
	private final String errorMessage;

	/**
	 * Copies the constant's current values into final fields, so later setter calls on that
	 * constant do not change this exception.
	 */
	public EshishoSdkException(EshishoSdkExceptionType type) {
		super(type.getErrorMessage());
		this.agentStatus = type.getAgentStatus();
		this.errorCode = type.getErrorCode();
		this.errorDetail = type.getErrorDetail();
		this.errorMessage = type.getErrorMessage();

	}

	public String getAgentStatus() {
		return agentStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	@Override
	public String getMessage(){
		return errorMessage;
	}

	/**
	 * The arguments come in the order status, detail, code, message, which differs from the enum
	 * constructor's order of status, code, detail, message.
	 */
	public EshishoSdkException(String agentStatus,String errorDetail,String errorCode,String errorMessage) {
		super(errorMessage);
		this.agentStatus = agentStatus;
		this.errorCode = errorCode;
		this.errorDetail = errorDetail;
		this.errorMessage = errorMessage;

	}


}
