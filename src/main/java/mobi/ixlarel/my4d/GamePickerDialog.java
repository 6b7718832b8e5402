/*
 * Shows one provider's games in a list dialog and reports the tapped game to the parent fragment
 * manager under the "drawGame" result key. create stores the provider index and a title string
 * resource in the arguments. onCreateDialog reads both back, filters games through availableGames,
 * turns each code into a label with gameLabel, and builds a Material alert dialog with a centred
 * custom title. The result carries the title resource, the game code and its label, so a listener
 * can tell which feature opened the picker.
 */
package mobi.ixlarel.my4d;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GamePickerDialog extends DialogFragment {
    /**
     * Values go into arguments rather than fields so they survive the fragment being recreated;
     * "title" is a string resource id that later both filters the list and fills the heading.
     */
    static GamePickerDialog create(int providerIndex, int titleRes) {
        GamePickerDialog dialog = new GamePickerDialog();
        Bundle args = new Bundle();
        args.putInt("provider", providerIndex);
        args.putInt("title", titleRes);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Copies the provider's games in catalog order, dropping "6+1d" only when titleRes is the draw
     * analysis title; for any other title every game passes. An out-of-range providerIndex throws
     * ArrayIndexOutOfBoundsException.
     */
    static String[] availableGames(int providerIndex, int titleRes) {
        List<String> games = new ArrayList<>();
        for (String game : ProviderCatalog.GAMES[providerIndex]) {
            if (titleRes != R.string.draw_analysis || !game.equals("6+1d")) {
                games.add(game);
            }
        }
        return games.toArray(new String[0]);
    }

    /**
     * Listed codes map to fixed string resources whatever the provider. Any other code is
     * upper-cased, so "4d" reads "4D", except "6d" under the provider named "damacai", which has
     * its own title.
     */
    static String gameLabel(Context context, int providerIndex, String game) {
        switch (game) {
            case "supreme": return context.getString(R.string.game_supreme);
            case "jackpot": return context.getString(R.string.game_jackpot);
            case "gold": return context.getString(R.string.gold_title);
            case "life": return context.getString(R.string.life_title);
            case "star": return context.getString(R.string.game_star);
            case "lotto": return context.getString(R.string.game_lotto);
            case "power": return context.getString(R.string.game_power);
            default:
                if (ProviderCatalog.NAMES[providerIndex].equals("damacai")
                        && game.equals("6d")) {
                    return context.getString(R.string.damacai_six_d_title);
                }
                // Locale.ROOT keeps the case mapping the same on every device locale.
                return game.toUpperCase(Locale.ROOT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int providerIndex = requireArguments().getInt("provider");
        String[] games = availableGames(
                providerIndex, requireArguments().getInt("title"));
        // labels[i] always belongs to games[i], so one click position can index both arrays.
        String[] labels = new String[games.length];
        for (int index = 0; index < games.length; index++) {
            labels[index] = gameLabel(requireContext(), providerIndex, games[index]);
        }
        TextView title = new TextView(requireContext());
        title.setText(getString(R.string.draw_select_game,
                getString(requireArguments().getInt("title"))));
        title.setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_TitleLarge);
        title.setGravity(Gravity.CENTER);
        // 24dp in pixels; at density 2.75 this is 66px on three sides and 33px below.
        int horizontal = Math.round(24f * getResources().getDisplayMetrics().density);
        title.setPadding(horizontal, horizontal, horizontal, horizontal / 2);

        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setCustomTitle(title)
                .setAdapter(new ArrayAdapter<>(requireContext(),
                        R.layout.item_game_picker, labels), (ignored, which) -> {
                    Bundle result = new Bundle();
                    result.putInt("title", requireArguments().getInt("title"));
                    // which is the tapped row position, used against the same index-aligned arrays
                    // the adapter was built from.
                    result.putString("game", games[which]);
                    result.putString("gameLabel", labels[which]);
                    getParentFragmentManager().setFragmentResult("drawGame", result);
                }).setNegativeButton(android.R.string.cancel, null)
                .create();
        // getListView is read after create() so the divider styling applies to the dialog's own
        // list.
        ListView list = dialog.getListView();
        list.setDivider(new ColorDrawable(MaterialColors.getColor(list,
                com.google.android.material.R.attr.colorOutlineVariant)));
        // One dp per divider, but never under 1px, so a density that rounds to 0 still draws a
        // line.
        list.setDividerHeight(Math.max(1, Math.round(getResources().getDisplayMetrics().density)));
        list.setHeaderDividersEnabled(false);
        list.setFooterDividersEnabled(false);
        return dialog;
    }
}
