package org.linphone.core;

/**
 * Stand-in for linphone's org.linphone.core.RegistrationState (the linphone SDK is not to be had
 * here): the states of the account's registration with the SIP host.
 */
public enum RegistrationState {
    None, Progress, Ok, Failed
}
