/*
 * Walks the user through the business's profile questions one at a time, showing one fragment per
 * question type in a single container, then sends all collected answers to the user API in one
 * PUT. The Next button calls onNextClicked, which validates and then calls advanceQuestion. That
 * method shows the next question or, once past the last one, submits. The hosted fragment reports
 * back through the OfferActionCallback methods, which store the answer on the current
 * ProfileFields entry and adjust the button's label and enabled state. All of these share
 * currentIndex, and in edit mode fields that are not updatable are skipped.
 */
package com.galberia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galberia.core.ApiClient;
import com.galberia.core.AppSession;
import com.galberia.config.ApiConfig;
import com.galberia.fragments.DatePickerFragment;
import com.galberia.fragments.InputBoxFragment;
import com.galberia.fragments.MultiChoiceFragment;
import com.galberia.fragments.OfferActionCallback;
import com.galberia.fragments.RatingsFragment;
import com.galberia.network.ApiErrorMessage;
import com.galberia.utils.AppUtils;
import com.galberia.models.ProfileFields;
import com.galberia.models.ProfileFields.TypeOfQuestion;
import com.galberia.models.User;
import com.galberia.services.ProfileService;
import com.galberia.services.UserSerializer;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.galberia.network.ErrorMessages.toDisplayMessage;

public class AdditionalProfileInfoActivity extends BaseActivity implements OfferActionCallback {

	/**
	 * Index into profileFields of the question on screen; advanceQuestion steps it back after
	 * passing the end, so the answer callbacks still address an existing entry.
	 */
	protected int currentIndex = 0;
	/**
	 * Questions taken from the session's business in initViews; answers are written onto these
	 * entries and read back when the request body is built.
	 */
	protected ArrayList<ProfileFields> profileFields = null;
	protected TextView questionText;
	protected Button nextButton;
	protected ProfileService profileService = null;
	/**
	 * Holds the most recent transaction begun in showCurrentQuestion; each question replaces the
	 * container's fragment with a new one.
	 */
	protected androidx.fragment.app.FragmentTransaction fragmentTransaction;
	/**
	 * Read from the launching intent; when true only updatable fields are shown, and the flag is
	 * copied into each fragment's arguments.
	 */
	protected boolean inEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_profile_info);
		initViews(savedInstanceState);
		profileService = new ProfileService();

	}

	protected void initViews(Bundle savedInstanceState) {
		// Setup happens only when the layout has the fragment container; without it no question is
		// shown and the button gets no listener.
		if (findViewById(R.id.fragment_container) != null) {

			// On restore the screen goes on from the question of the fragment that was shown.
			androidx.fragment.app.Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (savedInstanceState != null && shown != null) {
				// INDEX is the value showCurrentQuestion put into the fragment's arguments; the
				// question is then shown again below, which replaces that fragment with a new one.
				currentIndex = shown.getArguments().getInt("INDEX");
			}

			inEditMode = getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_inEditMode), false);
			profileFields = AppSession.getInstance().getBusiness().getArrPrfileFields();

			questionText = (TextView) findViewById(R.id.question);
			nextButton = (Button) findViewById(R.id.btnNext_additional_profile);
			// In edit mode a first field that is not updatable is skipped, as later ones are.
			if (inEditMode && !profileFields.get(currentIndex).isUpdatable()) {
				// advanceQuestion increments first, so starting from 0 it tries index 1 onward; if
				// no later field is updatable the answers are submitted straight away.
				advanceQuestion();
			} else {
				showCurrentQuestion();
			}
			nextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onNextClicked();
				}
			});
		}
	}

	protected void onNextClicked() {
		// Only a non-null answer is validated; a skipped question moves on directly, so optional
		// fields can be left blank.
		if (profileFields.get(currentIndex).getAnswers() != null) {
			if (validateCurrentAnswer()) {
				advanceQuestion();
			}
		}
		else {
			advanceQuestion();
		}
	}

	/**
	 * Checks the current field's stored answer by its type: a phone answer needs at least 10
	 * characters, so "555123456" (9) is rejected with an alert, and an email answer must pass
	 * ProfileService.isValidEmail. Every other type passes. Needs a non-null answer, which
	 * onNextClicked ensures.
	 */
	protected boolean validateCurrentAnswer() {
		boolean val = true;
		if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.PH) {
			if (profileFields.get(currentIndex).getAnswers().length() < 10) {
				showAlertDialog("Error", "Please enter a valid phone number.");
				val = false;
			}
		}
		else {
			if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.EMail) {
				if (ProfileService.isValidEmail(profileFields.get(currentIndex).getAnswers())) {
					return true;
				}
				else {
					showAlertDialog("Error", getString(R.string.str_login_valid_email));
					return false;
				}
			}
		}
		return val;
	}

	protected void advanceQuestion() {
		// Pre-increment: with 3 fields and currentIndex 2, the index becomes 3, fails the test, is
		// stepped back to 2 and the answers are submitted.
		if (++currentIndex < profileFields.size()) {
			if (!inEditMode) {
				showCurrentQuestion();
			}
			else if (inEditMode && profileFields.get(currentIndex).isUpdatable()) {
				showCurrentQuestion();
			}
			else {
				// Recurses past non-updatable fields one step per call, so the depth is at most
				// the number of fields left.
				advanceQuestion();
			}
		}
		else {
			// Restores the last valid index so the callbacks still address an existing field while
			// the request runs.
			currentIndex--;
			submitAnswers();
		}
	}

	protected void submitAnswers() {
		sendProfileUpdate();
	}

	private void showCurrentQuestion() {
		// The last question shows "Done" and the others "Skip"; onSuccess later turns "Skip" into
		// "Next" once an answer exists.
		if (currentIndex == profileFields.size() - 1) {
			nextButton.setText("Done");
		}
		else {
			nextButton.setText("Skip");
		}

		questionText.setText(profileFields.get(currentIndex).getName());
		// A mandatory question keeps the button disabled until the fragment reports an answer
		// through onSuccess or onFailure.
		if (profileFields.get(currentIndex).isMandatory()) {
			nextButton.setEnabled(false);
		}
		else {
			nextButton.setEnabled(true);
		}
		Bundle bundle = new Bundle();
		// The fragment finds its field by this index, and initViews reads it back on restore.
		bundle.putInt("INDEX", currentIndex);
		bundle.putBoolean(getString(R.string.INTENT_Extra_inEditMode), inEditMode);
		// Both multiple-choice kinds (MCMA, MCSA) use MultiChoiceFragment, DT a date picker and RT
		// ratings, while EMail, ML, SL, NU and PH share InputBoxFragment; any other type leaves
		// the container's current fragment in place.
		if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.MCMA) {

			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			MultiChoiceFragment multiChoiceFragment = new MultiChoiceFragment();
			multiChoiceFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragment_container, multiChoiceFragment);
			fragmentTransaction.commit();
		}
		else {
			if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.MCSA) {

				fragmentTransaction = getSupportFragmentManager().beginTransaction();
				MultiChoiceFragment multiChoiceFragment = new MultiChoiceFragment();
				multiChoiceFragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.fragment_container, multiChoiceFragment);
				fragmentTransaction.commit();
			}
			else {
				if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.DT) {
					fragmentTransaction = getSupportFragmentManager().beginTransaction();
					DatePickerFragment dateFragment = new DatePickerFragment();
					dateFragment.setArguments(bundle);
					fragmentTransaction.replace(R.id.fragment_container, dateFragment);
					fragmentTransaction.commit();
				}
				else {
					if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.RT) {
						fragmentTransaction = getSupportFragmentManager().beginTransaction();
						RatingsFragment ratingsFragment = new RatingsFragment();
						ratingsFragment.setArguments(bundle);
						fragmentTransaction.replace(R.id.fragment_container, ratingsFragment);
						fragmentTransaction.commit();
					}
					else {
						if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.EMail) {
							fragmentTransaction = getSupportFragmentManager().beginTransaction();
							InputBoxFragment inputBoxFragment = new InputBoxFragment();
							inputBoxFragment.setArguments(bundle);
							fragmentTransaction.replace(R.id.fragment_container, inputBoxFragment);
							fragmentTransaction.commit();
						}
						else {
							if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.ML) {
								fragmentTransaction = getSupportFragmentManager().beginTransaction();
								InputBoxFragment inputBoxFragment = new InputBoxFragment();
								inputBoxFragment.setArguments(bundle);
								fragmentTransaction.replace(R.id.fragment_container, inputBoxFragment);
								fragmentTransaction.commit();
							}
							else {
								if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.SL) {
									fragmentTransaction = getSupportFragmentManager().beginTransaction();
									InputBoxFragment inputBoxFragment = new InputBoxFragment();
									inputBoxFragment.setArguments(bundle);
									fragmentTransaction.replace(R.id.fragment_container, inputBoxFragment);
									fragmentTransaction.commit();
								}
								else {
									if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.NU) {
										fragmentTransaction = getSupportFragmentManager().beginTransaction();
										InputBoxFragment inputBoxFragment = new InputBoxFragment();
										inputBoxFragment.setArguments(bundle);
										fragmentTransaction.replace(R.id.fragment_container, inputBoxFragment);
										fragmentTransaction.commit();
									}
									else {
										if (profileFields.get(currentIndex).getData_type() == TypeOfQuestion.PH) {
											fragmentTransaction = getSupportFragmentManager().beginTransaction();
											InputBoxFragment inputBoxFragment = new InputBoxFragment();
											inputBoxFragment.setArguments(bundle);
											fragmentTransaction.replace(R.id.fragment_container, inputBoxFragment);
											fragmentTransaction.commit();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected View getLoadingView() {
		return null;
	}

	/**
	 * Called by the hosted fragment with the current answer: enables the button, relabels it
	 * "Next" unless this is the last question (which keeps "Done"), and stores the value for the
	 * request body.
	 */
	public void onSuccess(String value) {
		if (!nextButton.isEnabled()) {
			nextButton.setEnabled(true);
		}
		if (currentIndex != profileFields.size() - 1) {
			nextButton.setText("Next");
		}
		profileFields.get(currentIndex).setAnswers(value);
	}

	@Override
	public void onAnswerCleared() {
		// The label goes back to "Skip" only for optional questions that are not the last one; a
		// mandatory question disables the button again. The null answer keeps this field out of
		// the submitted body.
		if (profileFields.get(currentIndex).isMandatory()) {
			nextButton.setEnabled(false);
		} else if (currentIndex != profileFields.size() - 1) {
			nextButton.setText("Skip");
		}
		profileFields.get(currentIndex).setAnswers(null);
	}

	/**
	 * Handled the same way as onSuccess: the value is stored as the answer and the button is
	 * enabled.
	 */
	public void onFailure(String value) {
		if (!nextButton.isEnabled()) {
			nextButton.setEnabled(true);
		}
		if (currentIndex != profileFields.size() - 1) {
			nextButton.setText("Next");
		}
		profileFields.get(currentIndex).setAnswers(value);
	}

	@Override
	public void onFinish() {
		// Resets the label for optional questions that are not last and clears the answer; unlike
		// onAnswerCleared it does not disable the button for a mandatory question.
		if (!profileFields.get(currentIndex).isMandatory() && currentIndex != profileFields.size() - 1) {
			nextButton.setText("Skip");
		}
		profileFields.get(currentIndex).setAnswers(null);
	}

	/**
	 * Builds {"profile_field_answers": {code: answer, ...}} from each field whose answer is
	 * non-null, so codes "a" answered "x" and "b" unanswered send
	 * {"profile_field_answers":{"a":"x"}}. Two fields with the same code keep only the later
	 * answer, since put replaces. Both listeners hide the progress dialog shown first.
	 */
	protected void sendProfileUpdate() {
		showProgressDialog("", getString(R.string.updating_profile), false);
		JSONObject jsonObject = new JSONObject();
		for (int i = 0; i < profileFields.size(); i++) {
			if (profileFields.get(i).getAnswers() != null) {
				try {
					jsonObject.put(profileFields.get(i).getCode(), profileFields.get(i).getAnswers());
				}
				catch (JSONException e) {
					if (!AppSession.getInstance().isReleaseBuild()) {
						e.printStackTrace();
					}
				}
			}
		}

		JSONObject params = new JSONObject();
		try {
			params.put("profile_field_answers", jsonObject);
		}
		catch (JSONException e) {
			if (!AppSession.getInstance().isReleaseBuild()) {
				e.printStackTrace();
			}
		}
		// PUT to the API base URL plus the user path resource; Volley delivers both listeners on
		// the main thread.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, ApiConfig.getApiUrl() + getString(R.string.API_User),
		        params,
		        new com.android.volley.Response.Listener<JSONObject>() {
			        @Override
			        public void onResponse(JSONObject response) {
				        try {
					        // The response is parsed as a User and saved; a parse failure is only
					        // logged in non-release builds, and onProfileUpdated is still called.
					        User tempUser = UserSerializer.GSON.fromJson(response.toString(), User.class);
					        User.saveUpdatedUser(tempUser);
				        }
				        catch (com.google.gson.JsonSyntaxException e) {
					        if (!AppSession.getInstance().isReleaseBuild()) {
						        e.printStackTrace();
					        }
				        }
				        hideProgressDialog();
				        onProfileUpdated();

			        }
		        }, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(com.android.volley.VolleyError error) {
						hideProgressDialog();
						try {
							// The server error is turned into display text; any exception along
							// the way falls back to the generic technical-issue message.
							ApiErrorMessage errorMessage = new ApiErrorMessage(error);
							String msgTobeDisplayed = errorMessage.getErrorMessage();
							msgTobeDisplayed=toDisplayMessage(msgTobeDisplayed);
							showAlertDialog("Error", msgTobeDisplayed);
						}
						catch (Exception e) {
							if (!AppSession.getInstance().isReleaseBuild()) {
								e.printStackTrace();
							}
							showAlertDialog("Error", getString(R.string.str_TechnicalIssue));
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				// Default headers plus a JSON content type; the session's auth token goes into
				// Authorization unchanged, and only when one exists.
				Map<String, String> headers = AppUtils.getDefaultHeaders(null);
				headers.put("Content-Type", "application/json");
				if (AppSession.getInstance().getAuthToken() != null) {
					headers.put("Authorization", AppSession.getInstance().getAuthToken());
				}
				return headers;
			}
		};

		ApiClient.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Empty hook called after the update response; subclasses override it to leave the screen or
	 * move on.
	 */
	protected void onProfileUpdated() {

	}
}
