package unnamed;

/**
 * Marks the member as host once the server has accepted the request.
 */
public class HostSetCallback implements ConferenceController.ResultCallback {
    private final ConferenceController controller;
    private final ConfMember member;

    public HostSetCallback(ConferenceController controller, ConfMember member) {
        this.controller = controller;
        this.member = member;
    }

    @Override
    public void onResult(String operation, boolean success) {
        if (success && member != null) {
            member.setHost(true);
            ConfUtil.notifyConfChanged(controller.confState);
        }
    }
}
