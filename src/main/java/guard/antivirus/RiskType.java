/*
 * Lists dangerous-level Android permissions by short name. Ordinals follow declaration order, so
 * inserting a constant shifts the ordinal of every constant after it.
 */
package guard.antivirus;

/**
 * The Android permissions of protection level "dangerous", by short name. AppInventory lists and
 * scores them beside the normal ones in Permission.
 */
public enum RiskType {
	READ_CALENDAR,
	WRITE_CALENDAR,
	CAMERA,
	READ_CONTACTS,
	WRITE_CONTACTS,
	GET_ACCOUNTS,
	ACCESS_FINE_LOCATION,
	ACCESS_COARSE_LOCATION,
	RECORD_AUDIO,
	READ_PHONE_STATE,
	CALL_PHONE,
	READ_CALL_LOG,
	WRITE_CALL_LOG,
	ADD_VOICEMAIL,
	USE_SIP,
	PROCESS_OUTGOING_CALLS,
	BODY_SENSORS,
	SEND_SMS,
	RECEIVE_SMS,
	READ_SMS,
	RECEIVE_WAP_PUSH,
	RECEIVE_MMS,
	READ_EXTERNAL_STORAGE,
	WRITE_EXTERNAL_STORAGE
}
