/*
 * Shows the detail sheet of the video that MainActivity holds as current. It lets the user pick SD
 * or HD, shows the price, and starts a rental, purchase or trailer. onCreateView inflates the
 * layout and binds the buttons. onActivityCreated then reads the video, sets the PlaybackSession
 * position to SD or HD, computes the prices, and applies the offer state and quality details. The
 * prices and the activity are static, so they are shared across instances, and newInstance resets
 * the price. Clicks on the quality button switch the session position and refresh the price, label
 * and details, while the rent button checks the network before handing off to SessionManager.
 */
package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ImageLoader;
import com.android.toolbox.Logger;
import com.android.toolbox.views.OnSizeMeasuredListener;
import com.android.toolbox.views.SizeListenedTextView;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.auth.Account;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.model.GiftRecord;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.TextJoiner;

public class VideoSheetFragment extends AbstractFragment implements
		View.OnClickListener, OnSizeMeasuredListener {

	private static final String TAG = VideoSheetFragment.class.getSimpleName();
	// array rank values mapping also to state images
	public static int SD_MODE = 1;
	public static int HD_MODE = 2;
	/**
	 * Written by updatePrices and setPrice and read by updateRentLabel, updateOfferState and
	 * getPrice. A currentPrice of 0 is treated as free, and an oldPrice above 0 adds a
	 * struck-through former price to the label.
	 */
	private static float currentPrice = 0;
	private static float oldPrice = 0;
	/**
	 * Set only by newInstance and used by onPrepareOptionsMenu and the details request, so it
	 * always holds the activity passed to the most recent newInstance call.
	 */
	private static MainActivity mainActivity;
	/**
	 * True once the quality is fixed (only one usable quality, or the video is already owned) and
	 * false while both qualities stay selectable. updateQualityInfo adds the SD or HD tag to the
	 * size line only when this is true.
	 */
	private boolean isHd = false;
	/**
	 * Set to true only in onResume, so a later onActivityCreated on the same instance keeps the
	 * quality already stored in PlaybackSession instead of choosing it again.
	 */
	private boolean isResumed = false;
	// properties
	VodItem video;
	// UI
	private ImageView coverImage;
	private TextView freeCoverText;
	private ImageView qualityButton;
	private ImageView playButton;
	private TextView rentButton;
	private ImageView tabIcon;
	private ImageView tvIcon;
	private ImageView mobileIcon;
	private ImageView adIcon;
	private ImageView impairedIcon;
	private SizeListenedTextView titleText;
	private TextView subtitleText;
	private TextView extraTitleText;
	private TextView estZneText;
	private TextView unavailableText;
	private View rootView;

	/**
	 * Action bar title saved before this sheet replaces it, so onDetach can put it back.
	 */
	private String previousTitle;
	/**
	 * Returns whichever price was computed last, by any instance, because the field is static.
	 */
	public static float getPrice() {
		return currentPrice;
	}

	/**
	 * Stores the activity statically and sets currentPrice to 0, so a new sheet does not start
	 * with the previous video's price; the video itself comes later from
	 * MainActivity.getCurrentVideo.
	 */
	public static DialogFragment newInstance(String objectId, MainActivity activity) {
		DialogFragment videoSheetFragment = new VideoSheetFragment();
		mainActivity=activity;
		currentPrice = 0;
		return videoSheetFragment;
	}

	public static void setPrice(float price) {
		currentPrice = price;
	}

	/**
	 * Computes the current and the old price for the selected quality
	 * 
	 * @param isHdMode true for HD prices, false for SD prices
	 */

	private void updatePrices(boolean isHdMode) {
		// A quality's Tvod price counts as a discount when it is non-null, is not the literal text
		// "null" and is above 0. In that case it becomes currentPrice and the raw price becomes
		// oldPrice; for example, an SD price of "2.99" with a raw price of "3.99" gives 2.99 and
		// 3.99. Otherwise oldPrice is 0 and the raw price is used, or 0 if it does not parse.
		if (!isHdMode) {
			if (video.getSdTvodPrice() != null && video.getSdTvodPrice().compareTo("null")!=0 && Float.parseFloat(video.getSdTvodPrice()) > 0.0f) {
				currentPrice = Float.parseFloat(video.getSdTvodPrice());
				oldPrice = Float.parseFloat(video.getSdTvodPriceRaw());
			} else {
				oldPrice = 0.0f;
				try {
					currentPrice = Float.parseFloat(video.getSdTvodPriceRaw());
				} catch (Exception e) {
					currentPrice = 0.0f;
				}
			}
		} else {
			if (video.getHdTvodPrice() != null && video.getHdTvodPrice().compareTo("null")!=0 && Float.parseFloat(video.getHdTvodPrice()) > 0.0f) {
				currentPrice = Float.parseFloat(video.getHdTvodPrice());
				oldPrice = Float.parseFloat(video.getHdTvodPriceRaw());
			} else {
				oldPrice = 0.0f;
				try {
					currentPrice = Float.parseFloat(video.getHdTvodPriceRaw());
				} catch (Exception e) {
					currentPrice = 0.0f;
				}
			}
		}
		// A minimal price of 0 makes the video free whatever quality was chosen, but oldPrice
		// keeps the value set above.
		if ((Float.parseFloat(video.getMinimalPrice()) == 0.0f)) {
			currentPrice = 0.0f;
		}
	}

	/**
	 * Function for managing display of extra quality information
	 */
	private void updateQualityInfo() {
		// The quality is read from the PlaybackSession position rather than from isHd. Device
		// icons follow that quality's flags, and the unavailable text is shown when that quality's
		// dongle flag is false. The ad and impaired icons are only ever made visible here.
		if (PlaybackSession.getInstance().getPosition() == HD_MODE) { // HD Quality
			// update quality icons visibility
			mobileIcon.setVisibility(video.isSmartphoneHd() ? View.VISIBLE : View.GONE);
			tabIcon.setVisibility(video.isTabletHd() ? View.VISIBLE : View.GONE);
			tvIcon.setVisibility(video.isStbHd() ? View.VISIBLE : View.GONE);
			unavailableText.setVisibility(video.isDongleHd() ? View.GONE : View.VISIBLE);
			// video Ad
			if (video.hasHdAd())
				adIcon.setVisibility(View.VISIBLE);
			// Video impaired
			if (video.hasHdImpairedSupport())
				impairedIcon.setVisibility(View.VISIBLE);
			// This view is bound in onActivityCreated and may be absent from the layout, hence the
			// null check.
			if(extraTitleText!=null) {
			if (video.getHdSize() == null) {
				extraTitleText.setVisibility(View.GONE);      
			}
			else  {
				String tempString;
				// Tablets join the size and the tag with a three-space separator. Phones add the
				// duration formatted with R.string.minutes; for example, with isHd true, the HD
				// size is first joined with "HD" and the result is then joined with the duration.
				if(VODE.isTablet(getActivity())) {
					tempString = isHd==false ? TextJoiner.joinValuesWithSeparator(video.getHdSize(), "",-1,getActivity(),"   ")
					: TextJoiner.joinValuesWithSeparator(video.getHdSize(), "HD",-1,getActivity(),"   ");
				} else {
					tempString = isHd==false ? TextJoiner.joinValues(video.getHdSize(), video.getDuration(),R.string.minutes,getActivity())
					: TextJoiner.joinValues(TextJoiner.joinValues(video.getHdSize(), "HD",-1,getActivity()), video.getDuration(),R.string.minutes,getActivity());

				}
				extraTitleText.setText(tempString);
			}
		}
		} else { // SD Quality
			mobileIcon.setVisibility(video.isSmartphoneSd() ? View.VISIBLE : View.GONE);
			tabIcon.setVisibility(video.isTabletSd() ? View.VISIBLE : View.GONE);
			tvIcon.setVisibility(video.isStbSd() ? View.VISIBLE : View.GONE);
			unavailableText.setVisibility(video.isDongleSd() ? View.GONE : View.VISIBLE);
			// video Ad
			if (video.hasSdAd())
				adIcon.setVisibility(View.VISIBLE);
			// Video impaired
			if (video.hasSdImpairedSupport())
				impairedIcon.setVisibility(View.VISIBLE);
			if(extraTitleText!=null) {
			if (video.getSdSize() == null) {
				extraTitleText.setVisibility(View.GONE);
			}
			else  {
				String tempString;
				if(VODE.isTablet(getActivity())) {
					// Mirror of the HD branch: the "SD" tag is added only when isHd is true,
					// otherwise the size stands alone.
					tempString = isHd==true ? TextJoiner.joinValuesWithSeparator(video.getSdSize(), "SD",-1,getActivity(),"   ")
					: TextJoiner.joinValuesWithSeparator(video.getSdSize(), "", -1,getActivity(),"   ");
				} else {
					tempString = isHd==true ? TextJoiner.joinValues(TextJoiner.joinValues(video.getSdSize(), "SD",-1,getActivity()), video.getDuration(),R.string.minutes,getActivity())
					: TextJoiner.joinValues(video.getSdSize(), video.getDuration(),R.string.minutes,getActivity());

				}
				extraTitleText.setText(tempString);
			}
			}
		}
	}

	/**
	 * Purchase wording (buy_x) is used for catalog ESTTVQW, and rental wording (rent_x) for every
	 * other catalog. Within each, a TV-rental-only account comes first, then a discounted price,
	 * then a plain positive price, and otherwise the watch label.
	 */
	private void updateRentLabel() {
		// button text depending on account rights
		Account user = SessionManager.getInstance().getCurrentUser();
		if (video.getPrimaryCatalogId().equalsIgnoreCase("ESTTVQW")) { // EST mode
			if (user != null && user.isTvRentalOnly())
			{
				// INVISIBLE rather than GONE keeps the button's space in the layout while
				// estZneText takes its place.
				rentButton.setVisibility(View.INVISIBLE);
				estZneText.setVisibility(View.VISIBLE);
			}
			else if (oldPrice>0) {
				String oldPriceString = getActivity().getString(R.string.oldprice_x, oldPrice);
				// The old-price length is measured before the new price and two spaces are put in
				// front of it, so the strike-through covers only that tail. For example, a
				// 12-character buy text and an 8-character old price make 22 characters, and the
				// span runs from 14 to 22.
				int oldprice_length = oldPriceString.length();
				oldPriceString = getActivity().getString(R.string.buy_x, currentPrice) + "  " + oldPriceString ;
				Spannable spantext = new SpannableString(oldPriceString);
				spantext.setSpan(new StrikethroughSpan(),oldPriceString.length()-oldprice_length  , oldPriceString.length(), 0);
				rentButton.setText(spantext, TextView.BufferType.SPANNABLE);
			} else if (currentPrice > 0) {
				rentButton.setText(getActivity().getString(R.string.buy_x,
						currentPrice));
			} else
				rentButton.setText(getActivity().getString(R.string.watch));
		} else { // VOD mode

			// In rental mode a TV-rental-only account keeps the button visible, with the
			// rent_on_tv text.
			if (user != null && user.isTvRentalOnly())
				rentButton.setText(getActivity().getString(R.string.rent_on_tv));
			else if (oldPrice>0) {
				String oldPriceString = getActivity().getString(R.string.oldprice_x, oldPrice);
				int oldprice_length = oldPriceString.length();
				oldPriceString = getActivity().getString(R.string.rent_x, currentPrice) + "  " + oldPriceString ;
				Spannable spantext = new SpannableString(oldPriceString);
				spantext.setSpan(new StrikethroughSpan(), oldPriceString.length()-oldprice_length , oldPriceString.length(), 0);
				rentButton.setText(spantext, TextView.BufferType.SPANNABLE);
			} else if (currentPrice > 0)
				rentButton.setText(getActivity().getString(R.string.rent_x,
						currentPrice));
			else
				rentButton.setText(getActivity().getString(R.string.watch));
		}
	}

	/**
	 * Called by titleText once it has been measured. When the title wraps to more than one line
	 * the subtitle is removed; a subtitle that is already GONE is left alone.
	 */
	@Override
	public void onSizeMeasured(int viewId) {
		// view size has been measured
		if ((viewId == titleText.getId())
				&& (titleText.getLineCount() > 1)
				&& (subtitleText.getVisibility() != View.GONE))
			subtitleText.setVisibility(View.GONE);
	}

	/**
	 * Fetches Video informations online
	 */
	public void requestVideoData() {
		// do a Request
		CatalogCache.getInstance().loadArticleDetails(mainActivity,
				video.getId(), "VIDEO", video.getPrimaryCatalogId(),
				new VideoSheetCallback(this));
	}

	/**
	 * Updates and displays the offer state
	 */
	public void updateOfferState() {
		// check for offer status when data is ready
		GiftRecord gift = OfferRegistry.getInstance().findMatchingOffer(video);

		// Checks three cases in order: an owned offer matching this video, then a currentPrice of
		// 0 (free), then the priced label. For an owned video the quality button is hidden and
		// isHd set to true. The session position falls back to SD only when the gift's video has
		// no HD on phone, tablet or set-top box.
		if (gift != null && gift.getVideo() != null) { // video already bought and should
			// be playable in current playback mode
			rentButton.setText(Html.fromHtml(getResources().getString(
					R.string.watch)));
			qualityButton.setVisibility(View.GONE);
			isHd = true;
			// This local variable shadows the field, so the checks below use the gift's video and
			// not the one displayed.
			VodItem video=gift.getVideo();
			if (!video.isSmartphoneHd() && !video.isTabletHd()
					&& !video.isStbHd())
				PlaybackSession.getInstance().setPosition(SD_MODE);
			else
				PlaybackSession.getInstance().setPosition(HD_MODE);
		} else if (currentPrice == 0) { // free video
			rentButton.setText(Html.fromHtml(getResources().getString(
					R.string.watch)));
			// Every free video shows the free cover text except those in catalog SVODLBPLAY.
			if (video.getPrimaryCatalogId().equalsIgnoreCase("SVODLBPLAY")==false) {
				freeCoverText.setVisibility(View.VISIBLE);
			}
		} else
			// video available for purchase
			updateRentLabel();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The current title is saved before it is replaced, so onDetach can restore it.
		previousTitle = (String) ((MainActivity)getActivity()).getSupportActionBar().getTitle();
		((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.fiche_info_title);
		setHasOptionsMenu(true);
		// acquire input views
		coverImage = (ImageView) rootView.findViewById(R.id.video_cover);
		freeCoverText = (TextView) rootView.findViewById(R.id.video_free_cover);
		ImageView csaImage = (ImageView) rootView.findViewById(R.id.video_csa); 
		ImageView collapseImage= (ImageView) rootView.findViewById(R.id.video_collapse_btn); 

		TextView summaryText = (TextView) rootView.findViewById(R.id.video_summary_txt);
		TextView extraTitle1Text = (TextView) rootView.findViewById(R.id.video_title_extra1);
		extraTitleText = (TextView) rootView.findViewById(R.id.video_title_extra2);
		TextView directorsText = (TextView) rootView.findViewById(R.id.video_directors_txt);
		TextView actorsText= (TextView) rootView.findViewById(R.id.video_actors_txt);
		if(collapseImage!=null)
			collapseImage.setOnClickListener(this);
		// With no current video the block below is skipped and the sheet keeps its layout
		// defaults.
		video = ((MainActivity)getActivity()).getCurrentVideo();
		if (video == null) {
		}else{
			ImageLoader.loadImage(video.getCoverUrl(),coverImage);
			// The video's rank becomes the level of the drawable, which selects the image it
			// shows.
			csaImage.getDrawable().setLevel(video.getRank());
			if((video.getLongSummary()!= null)&&(summaryText!= null))
				summaryText.setText(Html.fromHtml(video.getLongSummary()));
			// Setting the title leads to a size measurement, after which onSizeMeasured may hide
			// the subtitle.
			titleText.setText(video.getDisplayName());
			if(video.getSubtitle()!=null)
				subtitleText.setText(video.getSubtitle());
			else
				subtitleText.setVisibility(View.INVISIBLE);

			if(extraTitle1Text!=null){
				// Joins the production date with the first comma-separated part of the subtitle
				// ("a, b" gives "a"), then the production countries. Tablets also get the duration
				// with R.string.minutes.
				String tempString=TextJoiner.joinValues(video.getProductionDate(),video.getSubtitle()!=null ? video.getSubtitle().split(",")[0] : null,-1,getActivity());
				tempString=TextJoiner.joinValues(tempString, video.getProductionCountries(),-1,getActivity());
				if(VODE.isTablet(getActivity())) 
					extraTitle1Text.setText(TextJoiner.joinValues(tempString, video.getDuration(),R.string.minutes,getActivity()));
				else 
					extraTitle1Text.setText(tempString);			
			}

			if(video.getDirectors()!=null&&video.getDirectors().length()>0)
				directorsText.setText(getActivity().getString(R.string.directors, video.getDirectors()));
			else directorsText.setVisibility(View.GONE);
			if(video.getActors()!=null&&video.getActors().length()>0)
				actorsText.setText(getActivity().getString(R.string.actors, video.getActors()));
			else actorsText.setVisibility(View.GONE);
			// When neither directors nor actors are shown, the padding frame between them and the
			// summary is hidden too.
			if(directorsText.getVisibility()==View.GONE && actorsText.getVisibility()==View.GONE)
				((FrameLayout)rootView.findViewById(R.id.summary_padding)).setVisibility(View.GONE);
			// The trailer button is shown only for a non-empty trailer id; otherwise it keeps its
			// layout visibility.
			if((video.getTrailerId(getActivity())!=null)&&(video.getTrailerId(getActivity()).length()>0))
				playButton.setVisibility(View.VISIBLE);

			// update quality button
			// if HD quality is available
			if (video.isSmartphoneHd()
					|| video.isTabletHd()
					|| video.isStbHd()) {
				// enable button if both possible, else just disable
				if (video.isSmartphoneSd()
						|| video.isTabletSd()
						|| video.isStbSd()) {
					// When both HD and SD exist the button starts at the HD level and stays
					// usable, with isHd false.
					qualityButton.getDrawable().setLevel(HD_MODE);
					isHd = false;
				} else {
					qualityButton.setVisibility(View.GONE);
					if(isResumed==false) {
						PlaybackSession.getInstance().setPosition(HD_MODE);
						isHd = true;
					}
				}
				// On first creation HD becomes the position whenever HD exists. The SD block below
				// then overrides it when SD also exists, so a video offering both qualities starts
				// in SD.
				if(isResumed==false)
					PlaybackSession.getInstance().setPosition(HD_MODE);
			}
			// if SD quality is available
			if (video.isSmartphoneSd()
					|| video.isTabletSd()
					|| video.isStbSd()) {
				// enable button if both possible, else just disable
				Account user = SessionManager.getInstance().getCurrentUser();
				// The button stays only when HD also exists and the user is absent or allowed to
				// choose the quality. Otherwise it is hidden and, on first creation, SD is fixed
				// with isHd true.
				if ((user == null || user.isQualityChoiceAllowed())
						&& (video.isSmartphoneHd()
								|| video.isTabletHd() || video.isStbHd())) {
					qualityButton.getDrawable().setLevel(SD_MODE);
				} else {
					qualityButton.setVisibility(View.GONE);
					if(isResumed==false) {
						PlaybackSession.getInstance().setPosition(SD_MODE);
						isHd = true;
					}
				}
				if(isResumed==false)
					PlaybackSession.getInstance().setPosition(SD_MODE);
			}
			// compute correct prices, depending on hd/sd
			if(isResumed==false) {
				updatePrices(PlaybackSession.getInstance().getPosition() == HD_MODE);
			} else {
				// check for user selection
				if (isHd==false) {
					if (PlaybackSession.getInstance().getPosition() == HD_MODE)
						qualityButton.getDrawable().setLevel(HD_MODE);
					else
						qualityButton.getDrawable().setLevel(SD_MODE);
					updatePrices(PlaybackSession.getInstance().getPosition() == HD_MODE);
					updateRentLabel();
					updateQualityInfo();
				}
			}

			// This runs after the quality choice because an owned offer can change the session
			// position and isHd. updateQualityInfo then runs last so it reflects those changes.
			updateOfferState();
			updateQualityInfo();
		}

	}

	@Override
	public void onClick(View v) {
		Logger.info(TAG,"click");
		// When the quality button is visible its level (1 for SD, 2 for HD) becomes the session
		// position, so the price is computed for the quality shown. A request is made only on a
		// NETWORK_CONNECTED or NETWORK_WIFI state, and catalog SVODLBPLAY additionally needs a
		// subscribed user.
		if (v.getId() == rentButton.getId()) { // user clicked the rent/watch
			// button
			// first check the position of the state button
			// for selecting offer price
			if (qualityButton.getVisibility() == View.VISIBLE)
				PlaybackSession.getInstance().setPosition(qualityButton.getDrawable().getLevel());
			// update local prices
			updatePrices(PlaybackSession.getInstance().getPosition() == HD_MODE);
			if (SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_CONNECTED ||
					SessionManager.getInstance().updateNetworkState()==SessionManager.NETWORK_WIFI ){
				if(video.getPrimaryCatalogId().equalsIgnoreCase("SVODLBPLAY")){
					if(SessionManager.getInstance().getCurrentUser()!=null
							&& SessionManager.getInstance().getCurrentUser().hasSvodSubscription())
						SessionManager.getInstance().handleRequest(2,
								null,(MainActivity)getActivity());
					else 
						((MainActivity)getActivity()).showLbplayNotSubscribed();
				}else SessionManager.getInstance().handleRequest(2,
						null,(MainActivity)getActivity());
			}
			else {
				((MainActivity)getActivity()).showMessage(getResources().getString(R.string.error_no_network));
			}
		} else if (v.getId() == qualityButton.getId()) {
			// Switches between the levels: HD goes to SD, and any other level goes to HD. The
			// session position follows, so the price, label and details are computed for the new
			// quality.
			if (qualityButton.getDrawable().getLevel() == HD_MODE) {
				qualityButton.getDrawable().setLevel(SD_MODE);
				PlaybackSession.getInstance().setPosition(SD_MODE);
			} else {
				qualityButton.getDrawable().setLevel(HD_MODE);
				PlaybackSession.getInstance().setPosition(HD_MODE);
			}
			// update price, label and quality infos
			updatePrices(PlaybackSession.getInstance().getPosition() == HD_MODE);
			updateRentLabel();
			updateQualityInfo();
		}
		else if (v.getId() == playButton.getId()) { // play trailer button

			// The trailer plays only with a non-empty trailer id and a connected or wifi network;
			// otherwise a no-network message is shown.
			if((video.getTrailerId(getActivity())!=null)&&(video.getTrailerId(getActivity()).length()>0)){
				if (SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_CONNECTED ||
						SessionManager.getInstance().updateNetworkState()==SessionManager.NETWORK_WIFI )
					((MainActivity) getActivity()).showTrailer(video,true);
				else
					((MainActivity)getActivity()).showMessage(getResources().getString(R.string.error_no_network));
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching it (false) because the fragment system adds it to
		// the container. The views bound here are needed by onActivityCreated and by the click
		// handling.
		rootView = inflater.inflate(R.layout.fragment_video_sheet, container, false);
		// global views
		rentButton = (TextView) rootView.findViewById(R.id.video_rent);
		estZneText = (TextView) rootView.findViewById(R.id.video_est_zne_text);
		playButton = (ImageView) rootView.findViewById(R.id.video_play);
		qualityButton = (ImageView) rootView.findViewById(R.id.video_quality);
		qualityButton.setOnClickListener(this);
		tabIcon = (ImageView) rootView.findViewById(R.id.tab_icon);
		tvIcon = (ImageView) rootView.findViewById(R.id.tv_icon);
		mobileIcon = (ImageView) rootView.findViewById(R.id.mobile_icon);
		unavailableText = (TextView) rootView.findViewById(R.id.txt_video_unavailable_on_cletv);
		adIcon = (ImageView) rootView.findViewById(R.id.video_ad);
		impairedIcon = (ImageView) rootView.findViewById(R.id.video_impaired);

		// resizable texts
		titleText = (SizeListenedTextView) rootView
				.findViewById(R.id.video_title1);
		// Registers this fragment so titleText reports its measurement to onSizeMeasured.
		titleText.setOnSizeMeasuredListener(this);
		subtitleText = (TextView) rootView.findViewById(R.id.video_title2);

		// add click listener

		playButton.setOnClickListener(this);
		rentButton.setOnClickListener(this);
		((AppCompatActivity)getActivity()).supportInvalidateOptionsMenu(); 

		// setup actionbar so that there is no activity selector selected
		((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		return rootView;
	}

	@Override
	public void onDetach(){
		// Restores the saved title, or app_name_actionbar when it is null or empty. This happens
		// before super.onDetach, while getActivity still returns the activity.
		if(!TextUtils.isEmpty(previousTitle))
			((MainActivity)getActivity()).getSupportActionBar().setTitle(previousTitle);
		else ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name_actionbar);
		super.onDetach();
	}
	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The favourite menu is used when the current video's catalog contains 2424VIDEO or
		// ESTTVQW, or contains SVODLBPLAY and the user has a subscription. Since && binds tighter
		// than ||, the subscription test applies only to the SVODLBPLAY case; every other case
		// hides the menu.
		if (isAdded()==true) {
			// The else below belongs to the catalog test, not to this null check, so a null
			// mainActivity means neither menu call runs.
			if(mainActivity!=null)
				//update actionbar
				if	((((MainActivity)getActivity()).getCurrentVideo()!=null && ((MainActivity)getActivity()).getCurrentVideo().getPrimaryCatalogId().contains("2424VIDEO")) ||
						((MainActivity)getActivity()).getCurrentVideo()!=null && ((MainActivity)getActivity()).getCurrentVideo().getPrimaryCatalogId().contains("ESTTVQW")||
						(((MainActivity)getActivity()).getCurrentVideo()!=null && ((MainActivity)getActivity()).getCurrentVideo().getPrimaryCatalogId().contains("SVODLBPLAY"))&&(SessionManager.getInstance().getCurrentUser()!=null &&SessionManager.getInstance().getCurrentUser().hasSvodSubscription())) 
				{
					mainActivity.updateFavoriteMenu();
				}
			else {
				mainActivity.updateMenuVisibility(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks that this instance has been resumed, so a later onActivityCreated keeps the user's
		// quality choice.
		isResumed = true;
	}



}
