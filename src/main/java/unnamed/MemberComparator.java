package unnamed;

import java.util.Comparator;

/**
 * Speaker first, then members in the conference, then the rest; by name within each group.
 * Collections.sort is stable, so equal members keep their order.
 */
public class MemberComparator implements Comparator<ConfMember> {
    private final ConfMember speaker;
    private final Comparator<Object> names;

    /**
     * @param names compares display names (e.g. a java.text.Collator); null for plain string order
     */
    public MemberComparator(ConfManager conf, Comparator<Object> names) {
        this.speaker = conf.findSpeaker();
        this.names = names;
    }

    @Override
    public int compare(ConfMember a, ConfMember b) {
        int diff = rank(a) - rank(b);
        if (diff != 0) {
            return diff;
        }
        String na = String.valueOf(a.getDisplayName());
        String nb = String.valueOf(b.getDisplayName());
        return names == null ? na.compareTo(nb) : names.compare(na, nb);
    }

    private int rank(ConfMember m) {
        return m == speaker ? 0 : m.isOnline() ? 1 : 2;
    }
}
