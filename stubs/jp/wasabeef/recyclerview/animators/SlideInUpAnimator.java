// Stand-in: jp.wasabeef recyclerview-animators' SlideInUpAnimator (no served version fits the support RecyclerView 25.3.1); added items slide in from below.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

/**
 * DefaultItemAnimator whose additions start one item height lower, transparent, and rise into
 * place over the add duration. Removals, moves and changes are DefaultItemAnimator's own.
 */
public class SlideInUpAnimator extends DefaultItemAnimator {

    private final ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>();

    /**
     * Only additions are overridden, so removed items fade out as in DefaultItemAnimator, whereas
     * the library slides them down out of view.
     */
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        ViewCompat.setTranslationY(view, view.getHeight());
        ViewCompat.setAlpha(view, 0);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Additions start here at once, alongside whatever super starts, whereas the library holds
        // them back until removals, moves and changes have finished.
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : pendingAdditions) {
            additions.add(holder);
            dispatchAddStarting(holder);
            ViewCompat.animate(holder.itemView).translationY(0).alpha(1).setDuration(getAddDuration())
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            // Also reached through cancel, so the item always ends in place.
                            ViewCompat.animate(view).setListener(null);
                            ViewCompat.setTranslationY(view, 0);
                            ViewCompat.setAlpha(view, 1);
                            additions.remove(holder);
                            dispatchAddFinished(holder);
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                    }).start();
        }
        pendingAdditions.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        if (pendingAdditions.remove(holder)) {
            ViewCompat.setTranslationY(holder.itemView, 0);
            ViewCompat.setAlpha(holder.itemView, 1);
            dispatchAddFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            endAnimation(pendingAdditions.get(i));
        }
        for (int i = additions.size() - 1; i >= 0; i--) {
            ViewCompat.animate(additions.get(i).itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdditions.isEmpty() || !additions.isEmpty() || super.isRunning();
    }
}
