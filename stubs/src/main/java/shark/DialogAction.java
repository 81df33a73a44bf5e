/* Stand-in for the UI kit's (QMUI) dialog action; DialogAction.ActionListener is its click listener. */
package shark;

public class DialogAction {
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
