package event;

/**
 * Posted when the elder (large text) mode was changed.
 */
public class ChooseElderModeEvent {
}
