/*
 * Collects a name, an eight-digit phone number and a four-digit number in three text fields, and
 * marks each field with an alert or correct icon while it is edited or submitted from the
 * keyboard. Each field has an editor-action listener and a text watcher that both call the
 * matching validate method and switch the icon beside it. The OK and Cancel buttons share onClick,
 * which forwards to mListener with the raw texts, so the host must assign mListener before either
 * button is pressed.
 */
package mo.gov.consumer.cc_certifiedshop.Receipt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Pattern;

import mo.gov.consumer.cc_certifiedshop.R;

public class AccountInputDialogFragment extends Fragment implements View.OnClickListener {
    private EditText id_num, name, phone;
    private ImageView imageView_name, imageView_phone, imageView_idnum;

    /**
     * Receives the OK and Cancel actions; both click paths call it directly, so it has to be set
     * before the buttons are used.
     */
    public OnActionClickListener mListener;

    public interface OnActionClickListener {
        void onActionClickOK(String name, String phone, String id_num);
        void onActionClickCancel();
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View linearlayout = layoutinflater.inflate(R.layout.account_inputdialog_fragment, viewgroup, false);
        imageView_name = (ImageView) linearlayout.findViewById(R.id.name_check);
        imageView_phone = (ImageView) linearlayout.findViewById(R.id.phone_check);
        imageView_idnum = (ImageView) linearlayout.findViewById(R.id.id_num_check);

        name = (EditText) linearlayout.findViewById(R.id.name_input);
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search and done keyboard actions validate the field and close the
                // keyboard; returning true consumes them, while any other action returns false so
                // the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

                    // Made visible on every check, so from the first check on the field always
                    // shows one of the two icons.
                    imageView_name.setVisibility(View.VISIBLE);
                    if (!nameValidate()) {
                        imageView_name.setImageResource(R.drawable.alert);
                    } else {
                        imageView_name.setImageResource(R.drawable.correct_b);
                    }

                    // Hides the soft keyboard from whichever view holds focus; with no focused
                    // view there is no window token to use, so this step is skipped.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }

                return false;
            }
        });
        // Re-checks after every edit, so the icon follows the text as it is typed, not only on the
        // done action.
        name.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable ed) {
                imageView_name.setVisibility(View.VISIBLE);
                if (!nameValidate()) {
                    imageView_name.setImageResource(R.drawable.alert);
                } else {
                    imageView_name.setImageResource(R.drawable.correct_b);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        phone = (EditText) linearlayout.findViewById(R.id.phone_input);
        // A number-class input type brings up a numeric keyboard; phoneValidate still checks the
        // digits and length itself.
        phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same flow as the name field, but judged by phoneValidate.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

                    imageView_phone.setVisibility(View.VISIBLE);
                    if (!phoneValidate()) {
                        imageView_phone.setImageResource(R.drawable.alert);
                    } else {
                        imageView_phone.setImageResource(R.drawable.correct_b);
                    }

                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }

                return false;
            }
        });
        phone.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable ed) {
                imageView_phone.setVisibility(View.VISIBLE);
                if (!phoneValidate()) {
                    imageView_phone.setImageResource(R.drawable.alert);
                } else {
                    imageView_phone.setImageResource(R.drawable.correct_b);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        id_num = (EditText) linearlayout.findViewById(R.id.id_num_input);
        // Numeric keyboard as for the phone field; idValidate does the actual check.
        id_num.setInputType(InputType.TYPE_CLASS_NUMBER);

        id_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

                    imageView_idnum.setVisibility(View.VISIBLE);
                    if (!idValidate()) {
                        imageView_idnum.setImageResource(R.drawable.alert);
                    } else {
                        imageView_idnum.setImageResource(R.drawable.correct_b);
                    }

                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        id_num.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable ed) {

                imageView_idnum.setVisibility(View.VISIBLE);
                if (!idValidate()) {
                    imageView_idnum.setImageResource(R.drawable.alert);
                } else {
                    imageView_idnum.setImageResource(R.drawable.correct_b);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        Button btn_ok = (Button) linearlayout.findViewById(R.id.btn_ok);
        // Both buttons share this fragment as their listener; onClick tells them apart by view id.
        btn_ok.setOnClickListener(this);

        Button btn_cancel = (Button) linearlayout.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        return linearlayout;
    }

    /**
     * Compares the first character, then recurses on the rest, so the recursion depth and the
     * substring copies grow with the text length; an empty string returns false.
     */
    public boolean containsChar(String s, char search) {
        if (s.length() == 0)
            return false;
        else
            return (s.charAt(0) == search) || containsChar(s.substring(1), search);
    }

    /**
     * Valid when the text is non-empty and holds none of the listed punctuation characters;
     * letters, digits, spaces and other characters pass. For example "abc" is valid, while "a-b"
     * fails on the hyphen.
     */
    public boolean nameValidate() {
        boolean result = true;
        char[] ch = "!@#$%^&*()_+-=;':\",./<>?|~`".toCharArray();
        for (int i = 0; i < (ch.length); i++) {
            // The non-short-circuit & keeps scanning the whole list after a hit, but the result
            // can only move from true to false.
            result = result & (!containsChar(name.getText().toString(), ch[i]));
        }
        // An empty string contains none of the characters, so without this check it would pass.
        if (name.getText().length() == 0) {
            result = false & result;
        }
        return result;
    }

    public boolean phoneValidate() {
        // Pattern.matches needs the whole text to match, so exactly eight digits are required:
        // "12345678" passes, while "1234567" or "123456789" fail.
        boolean result = Pattern.matches("[0-9]{8}", phone.getText());
        if (phone.getText().length() == 0) {
            result = false & result;
        }
        return result;
    }

    public boolean idValidate() {
        // Exactly four digits: "0123" passes, "123" and "12a4" fail.
        boolean result = Pattern.matches("[0-9]{4}", id_num.getText());
        if (id_num.getText().length() == 0) {
            result = false & result;
        }
        return result;
    }


    @Override
    public void onClick(View v) {

        // Any other view id is ignored.
        if (v.getId() == R.id.btn_cancel) {
            onClickCancel();
        } else if (v.getId() == R.id.btn_ok) {
            onClickOK();
        }
    }

    public void onClickOK() {
        // Sends the raw text of all three fields without re-running the checks, so the listener
        // can receive values the icons marked as invalid.
        mListener.onActionClickOK(name.getText().toString(), phone.getText().toString(), id_num.getText().toString());
    }

    public void onClickCancel() {
        mListener.onActionClickCancel();
    }

}
