/*
 * A fragment with a row of channel tabs (book, chapter, journal, newspaper, video, thesis), a
 * search box and a list of hot resources for the chosen channel. Choosing a channel by tap or
 * horizontal fling updates the hint and the navigation bar. When the tab bar's move animation
 * ends, the channel's hot list loads, either from the dataIntances cache or on a GetDataThread.
 * The thread's result reaches the ChannelHotResource handler on the main thread, which fills
 * contentList or videoList, picks the matching adapter and starts cover downloads. Tapping a row
 * or searching opens a per-channel screen.
 */
package com.belvoro.changli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.core.util.StringUtil;
import com.chaoxing.video.document.VideoSeriesInfo;
import com.chaoxing.video.parser.XmlParserFactory;
import com.chaoxing.video.player.SsvideoPlayerActivity;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.CategoryActivity;
import com.gartetor.scholarship.ui.JourOneCategoryInfoActivity;
import com.gartetor.scholarship.ui.NewspaperOneCategoryInfoActivity;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.scholarship.ui.ResourceChannelAdapter;
import com.gartetor.scholarship.ui.SearchBookActivity;
import com.gartetor.scholarship.ui.SearchChannelActivity;
import com.gartetor.scholarship.ui.SearchChapterActivity;
import com.gartetor.scholarship.ui.SearchJournalActivity;
import com.gartetor.scholarship.ui.SearchNewspaperActivity;
import com.gartetor.scholarship.ui.SearchThesisActivity;
import com.gartetor.scholarship.ui.SearchVideoActivity;
import com.gartetor.scholarship.ui.VideoSearchResultAdapter;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.SelectBar;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * The fragment is its own click, editor-action and list-item listener, so onClick below tells its
 * views apart by view id.
 */
public class ResourceChannelFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener {
	private String TAG = ResourceChannelActivity.class.getSimpleName();
	/**
	 * Channel values are read from positions 0 to 5 of ScholarshipConfig.resourceChannelItem. The
	 * code compares selectedChannel against them, and the fling handler also uses them as child
	 * indices in the tab bar.
	 */
	public static final int CHANNEL_BOOK = ScholarshipConfig.resourceChannelItem[0];
	public static final int CHANNEL_CHAPTER = ScholarshipConfig.resourceChannelItem[1];
	public static final int CHANNEL_JOURNAL = ScholarshipConfig.resourceChannelItem[2];
	public static final int CHANNEL_NEWSPAPER = ScholarshipConfig.resourceChannelItem[3];
	public static final int CHANNEL_VIDEO = ScholarshipConfig.resourceChannelItem[4];
	public static final int CHANNEL_THESIS = ScholarshipConfig.resourceChannelItem[5];
	/**
	 * Checked in onActivityResult so that only the speech screen's result fills the search box.
	 */
	private static final int SPEECH_ACTIVITY_REQUEST = 100;
	/**
	 * Changed by tab taps, flings and the "channel" intent extra. Read by the load, item-click,
	 * navigation and search branches to choose what to do.
	 */
	private int selectedChannel = CHANNEL_BOOK;
	protected ResourceChannelAdapter adapter;// 列表适配器
	private VideoSearchResultAdapter videoAdapter;
	protected ArrayList<Map<String, Object>> contentList; // 适配器数据集合
	private ArrayList<Map<String, Object>> videoList;
	private ImageView ivSpeak;
	protected EditText etSearch;// 输入框
	private ImageView ivDelete; // 清除
	private ImageView ivSearch; // 搜索
	private GestureDetector gestureDetector;
	private LinearLayout llSearch; // 搜索条
	private SelectBar selectBar;
	private LinearLayout llNavigation; // 分类导航条
	private ListView lvContent;
	private View pbWait; // 加载图标
	protected boolean isFinish = false;
	protected int hitCount = 0;
	protected ChannelHotResource handler;
	private SSImageLoader mImageLoader;
	private Button btnBack;
	/**
	 * Set by a non-empty search and by a speech result. onResume writes it back into the search
	 * box.
	 */
	private String lastSearchKeyWord;// 记录上一次搜索热词
	private String searchPath;
	private Intent intent;
	/**
	 * Holds the first non-empty hot list for each channel, keyed by the channel number as a
	 * string. The handler fills it, and setHotData reads it so a revisited channel skips the
	 * network.
	 */
	private Map<String, ArrayList<Map<String, Object>>> dataIntances;
	protected boolean isLoadingMore = false;
	/**
	 * The latest loader thread. Starting a new load, or serving cached data, marks it finished so
	 * that its late result is not posted.
	 */
	protected GetDataThread getDataThread;
	protected GestureRelativeLayout grlContainer;

	/**
	 * Builds the fragment with a "tag" argument set to "search".
	 */
	public static ResourceChannelFragment newInstance() {

		ResourceChannelFragment f = new ResourceChannelFragment();

		Bundle args = new Bundle();
		args.putString("tag", "search");

		f.setArguments(args);

		return f;
	}

	private Activity mActivity;

	/**
	 * The activity is kept as the context for intents, the gesture detector and the stat calls.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView only finds views. Listeners and data are set up later in onActivityCreated,
		// once mActivity is known.
		View view = inflater.inflate(R.layout.resource_channel_new, container, false);
		initView(view);// 初始化组件
		return view;
	}

	private void initView(View view) {
		ivSpeak = (ImageView) view.findViewById(R.id.ivSpeak);
		grlContainer = (GestureRelativeLayout) view.findViewById(R.id.grlContainer);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
		ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
		llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
		llNavigation = (LinearLayout) view.findViewById(R.id.llNavigation);
		llNavigation.setVisibility(View.VISIBLE);
		selectBar = (SelectBar) view.findViewById(R.id.selectBar);
		lvContent = (ListView) view.findViewById(R.id.lvContent);
		lvContent.setVisibility(View.VISIBLE);
		pbWait = view.findViewById(R.id.pbWait);

		btnBack = (Button) view.findViewById(R.id.btnBack);
		// The back button is hidden in this fragment, but its click handler is still wired.
		btnBack.setVisibility(View.GONE);
		btnBack.setText("首页");
		((TextView) view.findViewById(R.id.tvLoading)).setText(R.string.loading_resource_please_wait);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mImageLoader = SSImageLoader.getInstance();
		ivSpeak.setOnClickListener(this);

		// configSelectBar may post work that calls onSelectedView. That work touches etSearch and
		// llNavigation, which initView has already set.
		configSelectBar();// 配置基本信息
		configEditText();// 配置输入框基本内容
		contentList = new ArrayList<Map<String, Object>>();// 需要显示的内容适配器数据附件
		videoList = new ArrayList<Map<String, Object>>();

		dataIntances = new HashMap<String, ArrayList<Map<String, Object>>>();

		// Created inside this callback on the main thread, so the Handler uses the main looper.
		// Messages from GetDataThread therefore change views on the UI thread.
		handler = new ChannelHotResource();
		adapter = new ResourceChannelAdapter(mActivity.getApplicationContext(), contentList);// 列表适配器
		videoAdapter = new VideoSearchResultAdapter(mActivity, videoList);
		// The book adapter is shown first. setAdapterNotify swaps in videoAdapter when the video
		// channel's data arrives.
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);

		ivSearch.setOnClickListener(this);
		etSearch.setOnEditorActionListener(this);
		ivDelete.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		llNavigation.setOnClickListener(this);
		selectBar.setSelectedViewOnClickListener(viewOnClickListener);
		etSearch.setOnClickListener(this);
		setGestrueListener();
		btnBack.setOnClickListener(this);
		// Loads the book channel's hot list straight away, before any tab is chosen.
		setHotData(CHANNEL_BOOK, "http://m.5read.com/apis/ird/reco.jspx?channel=book&start=&end=");
	}

	private void setGestrueListener() {
		// Flings step selectedChannel by one and click the tab at the new value. If there is no
		// such tab, the step is undone.
		gestureDetector = new GestureDetector(mActivity, new MyGestureListener(mActivity) {
			@Override
			public void onFling2RightDetected() {
				// Example: on CHANNEL_BOOK, a right fling gives CHANNEL_BOOK minus 1. This is
				// below the lower bound in btnGroupPerformClick, so the value is restored and the
				// activity finishes with an animation.
				selectedChannel--;
				if (!btnGroupPerformClick(selectedChannel)) {
					selectedChannel++;
					AnimationHelper.finishWithAnimation(mActivity);
				}
			}

			@Override
			public boolean onFling2Left() {
				selectedChannel++;
				if (!btnGroupPerformClick(selectedChannel)) {
					selectedChannel--;
				}
				// A left fling past the last tab only restores the value. It never finishes the
				// activity.
				return super.onFling2Left();
			}

			// Performs a click on the child at selectedPostion inside the tab bar's first child
			// group. Returns false when the bar is missing or empty, or the index is out of range.
			private boolean btnGroupPerformClick(final int selectedPostion) {
				boolean isSuccess = false;
				if (selectBar != null && selectBar.getChildCount() != 0) {
					ViewGroup btnGroup = (ViewGroup) selectBar.getChildAt(0);
					if (selectedPostion <= ScholarshipConfig.resourceChannelCount - 1
							&& selectedPostion >= CHANNEL_BOOK
							&& btnGroup.getChildAt(selectedPostion) != null) {
						btnGroup.getChildAt(selectedPostion).performClick();
						isSuccess = true;
					}
				} else {
					L.e(TAG, "select bar is null or size == 0 ! error!");
				}
				return isSuccess;
			}
		});
		// The container hands touch events to this detector, so flings over the whole layout
		// switch channels.
		grlContainer.setGestureDetector(gestureDetector);
	}

	/**
	 * Loads one channel's hot list off the main thread. It reports through the handler: DATA_RESET
	 * first for a fresh load, then DATA_READY carrying the channel in arg1 and the list in obj.
	 */
	class GetDataThread extends Thread {

		private boolean more = false;
		/**
		 * Volatile because the main thread sets it while run reads it on the loader thread.
		 */
		private volatile boolean finished = false;
		private int channel;
		private String url;

		public GetDataThread(int type, boolean more, String url) {
			this.more = more;
			this.channel = type;
			this.url = url;
		}

		public void run() {

			// A load with more set keeps the rows on screen and appends the new rows to them.
			if (!more) {
				// reset
				handler.obtainMessage(ChannelHotResource.DATA_RESET)
						.sendToTarget();
			}

			// The list starts empty. If the parser throws, DATA_READY still arrives with zero
			// rows, the spinner hides, and addContentList caches nothing, so the next visit
			// retries.
			List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			if (channel == CHANNEL_VIDEO) {
				// The video channel ignores the url field and builds its own address from
				// URL_HOST_VIDEO formatted with 20.
				String url = String
						.format(ScholarshipWebInterfaces.URL_HOST_VIDEO, 20);
				ArrayList<VideoSeriesInfo> list = getVideoInfo(url);

				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = new HashMap<String, Object>();
						VideoSeriesInfo vs = list.get(i);
						item.put("videoInfo", vs);
						tempList.add(item);
					}
				}
			} else {
				// 从网络获取
				if (channel == CHANNEL_BOOK) {
					// The book channel also ignores the url field and always fetches the fixed
					// book address.
					try {
						tempList = JsonParser
								.getListHotBook("http://m.5read.com/apis/ird/reco.jspx?channel=book&start=&end=");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					try {
						tempList = JsonParser.getChannelHotData(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// A thread replaced since it started drops its result here. A message already queued
			// is filtered by the channel check in the handler.
			if (!isFinished()) {
				handler.obtainMessage(ChannelHotResource.DATA_READY, channel, 0,
						tempList).sendToTarget();
			}
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}

	}

	/**
	 * Shows a channel's hot list. From cache it is immediate; otherwise a new GetDataThread
	 * fetches it.
	 */
	private void setHotData(int channel, String url) {
		if (CHANNEL_VIDEO != channel) {
			// The book adapter's row type is set only for non-video channels, because video rows
			// use videoAdapter.
			adapter.setType(channel);
		}
		if (!dataIntances.containsKey(String.valueOf(channel))) {
			asynGetData(channel, false, url);
		} else {
			// 使用已缓存的数据
			if (getDataThread != null) {
				// Stops a load still running for another channel, so its result cannot follow the
				// cached rows.
				getDataThread.setFinished(true);
			}
			// RESET is sent before READY on the same handler, so the lists are cleared before the
			// cached rows are added in that order.
			handler.obtainMessage(ChannelHotResource.DATA_RESET).sendToTarget();
			handler.obtainMessage(ChannelHotResource.DATA_READY, channel, 0,
					dataIntances.get(String.valueOf(channel))).sendToTarget();
		}
	}

	/**
	 * Only one loader counts at a time. The previous one is marked finished but not interrupted.
	 */
	protected void asynGetData(int type, boolean more, String url) {
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread(type, more, url);
		getDataThread.start();
	}

	private void configEditText() {
		// Reads a keyword passed in by the calling activity's intent and shows it in the box.
		String searchWord = mActivity.getIntent().getStringExtra("searchKeyWord");// 获取跳转后传来的值
		if (searchWord != null) {// 显示用户输入关键字
			etSearch.setText(searchWord);
		}
	}

	private void configSelectBar() {

		// A "channel" extra of 0 means none was passed, so book stays selected.
		final int channel = mActivity.getIntent().getIntExtra("channel", 0);
		if (channel != 0) {// 选中传入的频道
			// Posted so it runs after the tab bar is laid out, when initSelectedItem and scrolling
			// can act on its children.
			selectBar.post(new Runnable() {
				public void run() {
					selectedChannel = channel;
					selectBar.initSelectedItem(getSelectedChannelIndex());
					onSelectedView();
				}
			});
		} else {// 初始化默认图书
			// With no passed channel, the bar scrolls fully right at once and then, 1000 ms later,
			// fully left.
			selectBarFocuseDirection(View.FOCUS_RIGHT);
			selectBar.postDelayed(new Runnable() {
				public void run() {
					selectBar.fullScroll(View.FOCUS_LEFT);
				}
			}, 1000);
		}
		selectBar.setSmoothScrollingEnabled(true);
	}

	private void selectBarFocuseDirection(final int direction) {
		// Posted so the scroll happens after pending layout.
		selectBar.post(new Runnable() {
			public void run() {
				selectBar.fullScroll(direction);
			}
		});
	}

	/**
	 * Maps a tapped tab's view id to its channel. Loading waits for moveAnimationOver; an unknown
	 * id keeps the current channel.
	 */
	SelectBar.SelectedViewOnClickListener viewOnClickListener = new SelectBar.SelectedViewOnClickListener() {
		public void OnClick(View view) {
			if (view.getId() == R.id.llChapter) {
				selectedChannel = CHANNEL_CHAPTER;
			} else if (view.getId() == R.id.llBook) {
				selectedChannel = CHANNEL_BOOK;
			} else if (view.getId() == R.id.llJournal) {
				selectedChannel = CHANNEL_JOURNAL;
			} else if (view.getId() == R.id.llNewspaper) {
				selectedChannel = CHANNEL_NEWSPAPER;
			} else if (view.getId() == R.id.llVideo) {
				selectedChannel = CHANNEL_VIDEO;
			} else if (view.getId() == R.id.llThesis) {
				selectedChannel = CHANNEL_THESIS;
			}
			onSelectedView();
		}

		// Runs when the tab bar's move animation ends, and starts the load for the current
		// channel. Journal and newspaper addresses take the school id from ScholarshipManager.
		public void moveAnimationOver() {
			int schoolId = ScholarshipManager.getInstance().getSchoolId();
			// Chapter and thesis have no hot list, so the list is only emptied.
			if (selectedChannel == CHANNEL_CHAPTER || selectedChannel == CHANNEL_THESIS) {
				cleanAndShow();
			} else if (selectedChannel == CHANNEL_BOOK) {
				setHotData(CHANNEL_BOOK,
						"http://m.5read.com/apis/ird/reco.jspx?channel=book&start=&end=");
			} else if (selectedChannel == CHANNEL_JOURNAL) {
				setHotData(CHANNEL_JOURNAL,
						String.format(ScholarshipWebInterfaces.URL_HOT_JOURNAL, schoolId));
			} else if (selectedChannel == CHANNEL_NEWSPAPER) {
				setHotData(CHANNEL_NEWSPAPER,
						String.format(ScholarshipWebInterfaces.URL_HOT_NEWSPAPER, schoolId));
			} else if (selectedChannel == CHANNEL_VIDEO) {
				setHotData(CHANNEL_VIDEO, "");
			}
		}

		// Empties both lists and hides the spinner. It also marks any running load finished, so no
		// result refills the list.
		private void cleanAndShow() {
			if (getDataThread != null) {
				getDataThread.setFinished(true);
			}
			pbWait.setVisibility(View.GONE);
			contentList.clear();
			videoList.clear();
			// Only the adapter attached to the list is notified.
			if (lvContent.getAdapter() == adapter) {
				adapter.notifyDataSetChanged();
			} else {
				videoAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Example: a channel at tab index 2 scrolls the bar left, and one at index 4 scrolls it right,
	 * keeping the chosen tab in view.
	 */
	private void onSelectedView() {
		if (getSelectedChannelIndex() <= 3) {
			selectBarFocuseDirection(View.FOCUS_LEFT);
		} else {
			selectBarFocuseDirection(View.FOCUS_RIGHT);
		}
		etSearch.setHint(getSelectedHint());// 显示当前选中的分类
		resetNavigationVisibility();
	}

	private void resetNavigationVisibility() {
		if (selectedChannel == CHANNEL_BOOK || selectedChannel == CHANNEL_JOURNAL
				|| selectedChannel == CHANNEL_VIDEO || selectedChannel == CHANNEL_NEWSPAPER) {// 若为图书、期刊、视频、报纸，显示导航条
			llNavigation.setVisibility(View.VISIBLE);
		} else {
			llNavigation.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 0 when selectedChannel matches no channel.
	 */
	private int getSelectedHint() {
		int res = 0;
		if (selectedChannel == CHANNEL_CHAPTER) {
			res = R.string.please_input_chapter_keyword;
		} else if (selectedChannel == CHANNEL_BOOK) {
			res = R.string.please_input_book_keyword;
		} else if (selectedChannel == CHANNEL_JOURNAL) {
			res = R.string.please_input_journal_keyword;
		} else if (selectedChannel == CHANNEL_NEWSPAPER) {
			res = R.string.please_input_newspaper_keyword;
		} else if (selectedChannel == CHANNEL_VIDEO) {
			res = R.string.please_input_video_keyword;
		} else if (selectedChannel == CHANNEL_THESIS) {
			res = R.string.please_input_thesis_keyword;
		}
		return res;
	}

	/**
	 * Gives the position of selectedChannel in ScholarshipConfig.resourceChannelIndex. If several
	 * positions match, the last one wins; if none match, 0 is returned.
	 */
	private int getSelectedChannelIndex() {
		int selectedItemIndex = 0;
		for (int i = 0; i < ScholarshipConfig.resourceChannelIndex.length; i++) {
			if (selectedChannel == ScholarshipConfig.resourceChannelIndex[i]) {
				selectedItemIndex = i;
			}
		}
		return selectedItemIndex;
	}

	/**
	 * Opens the tapped row. Video rows go to the player; other rows go to the detail screen for
	 * their channel.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (selectedChannel == CHANNEL_VIDEO) {

			// The position is checked against the list size before the row is read.
			if (videoList != null && videoList.size() > position) {
				Map<String, Object> item1 = videoList.get(position);
				VideoSeriesInfo videoinfo = (VideoSeriesInfo) item1.get("videoInfo");
				
				Intent intent = new Intent(mActivity, SsvideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SeriesInfo", videoinfo);
				bundle.putInt("videoType", 1);
				bundle.putInt("moduleId", 4);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			if (contentList != null && contentList.size() > position) {
				Map<String, Object> item = contentList.get(position);
				// Book, journal and newspaper rows all store their BookInfo under "hotBook". The
				// journal and newspaper branches copy its fields into a category object for the
				// next screen.
				BookInfo bookInfo = (BookInfo) item.get("hotBook");
				if (selectedChannel == CHANNEL_BOOK) {
					Intent intent = getBookDetailIntent(mActivity, bookInfo);
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.scale_out_left);
				} else if (selectedChannel == CHANNEL_JOURNAL) {
					JourCategoryInfo jourCategoryInfo = new JourCategoryInfo();
					jourCategoryInfo.setMagid(bookInfo.getMagid());
					jourCategoryInfo.setIssn(bookInfo.getIssn());
					jourCategoryInfo.setPeriod(bookInfo.getPeriod());
					jourCategoryInfo.setMagname(bookInfo.getTitle());
					jourCategoryInfo.setImgLink(bookInfo.getImgLink());

					Intent intent = new Intent(mActivity, JourOneCategoryInfoActivity.class);
					intent.putExtra("jourCateInfo", jourCategoryInfo);
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.scale_out_left);
				} else if (selectedChannel == CHANNEL_NEWSPAPER) {
					NPCategoryInfo npCategoryInfo = new NPCategoryInfo();
					npCategoryInfo.setcId(bookInfo.getNpid());
					npCategoryInfo.setName(bookInfo.getTitle());
					npCategoryInfo.setIssn(bookInfo.getIssn());
					npCategoryInfo.setImgLink(bookInfo.getImgLink());
					npCategoryInfo.setPeriod(bookInfo.getPeriod());

					Intent intent = new Intent(mActivity, NewspaperOneCategoryInfoActivity.class);
					intent.putExtra("npCategoryInfo", npCategoryInfo);
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.scale_out_left);
				} else if (selectedChannel == CHANNEL_VIDEO) {
					VideoSeriesInfo videoinfo = (VideoSeriesInfo) item.get("videoInfo");

					Intent intent = new Intent(mActivity, SsvideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("SeriesInfo", videoinfo);
					bundle.putInt("videoType", 1);
					bundle.putInt("moduleId", 4);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}

	/** The book detail screen of a found book, as a tapped hot book opens it (the ISBN lookup opens it too). */
	public static Intent getBookDetailIntent(Context context, BookInfo bookInfo) {
		// Copies the listed fields into a SearchResultInfo for the detail screen.
		SearchResultInfo searchResultInfo = new SearchResultInfo();
		searchResultInfo.setTitle(bookInfo.getTitle());
		searchResultInfo.setAuthor(bookInfo.getAuthor());
		searchResultInfo.setIsbn(bookInfo.getIsbn());
		searchResultInfo.setCoverUrl(bookInfo.getImgLink());
		searchResultInfo.setSsnum(bookInfo.getSsnum());
		searchResultInfo.setDxid(bookInfo.getDxid());

		String dxNumber = bookInfo.getDxid();
		String href = bookInfo.getHref();
		String d = "";
		// When the book has an href, its query supplies "d". It also supplies "dxNumber" when the
		// book has no dxid of its own. Without an href, d stays an empty string and dxNumber keeps
		// the book's dxid.
		if (!StringUtil.isEmpty(href)) {
			List<NameValuePair> params = NetUtil.parseUrl(href);
			if (StringUtil.isEmpty(dxNumber)) {
				dxNumber = NetUtil.getParam(params, "dxNumber");
			}
			d = NetUtil.getParam(params, "d");
		}
		Intent intent = new Intent(context, BookDetailActivity.class);

		intent.putExtra("type", 0);
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra("dxNumberUrl", dxNumber);
		intent.putExtra("d", d);
		return intent;
	}

	public void onResume() {
		super.onResume();
		StatWrapper.onResume(mActivity);
		// Puts the last searched word back, for example after returning from a search screen.
		if (lastSearchKeyWord != null && !lastSearchKeyWord.equals("") && etSearch != null) {// 若还原后上一次搜索词不为空，显示
			etSearch.setText(lastSearchKeyWord);
		}
	}

	public void onPause() {
		super.onPause();
		StatWrapper.onPause(mActivity);
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Search, done and next IME actions, or an Enter key release, all start a search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && (event.getAction() == KeyEvent.ACTION_UP && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

			onSearchButtonPressed();// 搜索
		}
		// Returns true in every case, so the editor event counts as handled even when no search
		// runs.
		return true;
	}

	/**
	 * A speech result fills the box and opens the search channel screen with it, rather than
	 * searching here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SPEECH_ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK
				&& data != null) {
			String result = data.getStringExtra("result");
			lastSearchKeyWord = result;
			etSearch.setText(result);
			gotoSeachChannel();
		}
	}

	protected void onSearchButtonPressed() {
		String keyWord = etSearch.getText().toString();
		// An empty box shows a toast and searches nothing.
		if (keyWord == null || keyWord.equals("")) {// 未输入搜索关键字
			ToastManager.showTextToast(mActivity, "请输入搜索内容");
			return;
		}
		lastSearchKeyWord = keyWord;
		String encodedKeyWord = null;
		try {
			// The keyword is encoded as GBK form data, so "a b" becomes "a+b". If GBK is
			// unsupported, null is passed on.
			encodedKeyWord = URLEncoder.encode(keyWord, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		doSearch(encodedKeyWord);
	}

	/**
	 * Sends the encoded keyword to the search screen for the current channel. Each branch also
	 * records a stat event.
	 */
	private void doSearch(String keyWord) {
		if (selectedChannel == CHANNEL_CHAPTER) {
			intent = new Intent(mActivity, SearchChapterActivity.class);
			// Chapter and thesis format the keyword into a URL template and pass the result as
			// "searchPath".
			searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_CHAPTER,
					keyWord);
			startActivityWithAnim(intent, searchPath);
			StatWrapper.onSearchChapter(mActivity);
		} else if (selectedChannel == CHANNEL_BOOK) {
			intent = new Intent(mActivity, SearchBookActivity.class);
			// Book and newspaper pass the encoded keyword itself as "searchPath".
			startActivityWithAnim(intent, keyWord);
			StatWrapper.onSearchBook(mActivity);
		} else if (selectedChannel == CHANNEL_JOURNAL) {
			intent = new Intent(mActivity, SearchJournalActivity.class);
			// Journal passes the keyword as "searchPath" with type 0, and video passes it as
			// "keywords".
			intent.putExtra("searchPath", keyWord);
			intent.putExtra("type", 0);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			StatWrapper.onSearchJournal(mActivity);
		} else if (selectedChannel == CHANNEL_NEWSPAPER) {
			intent = new Intent(mActivity, SearchNewspaperActivity.class);
			startActivityWithAnim(intent, keyWord);
			StatWrapper.onSearchNewspaper(mActivity);
		} else if (selectedChannel == CHANNEL_THESIS) {
			intent = new Intent(mActivity, SearchThesisActivity.class);
			searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_THESIS,
					keyWord);
			startActivityWithAnim(intent, searchPath);
			StatWrapper.onSearchDissertation(mActivity);
		} else if (selectedChannel == CHANNEL_VIDEO) {
			intent = new Intent(mActivity, SearchVideoActivity.class);
			intent.putExtra("keywords", keyWord);
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			StatWrapper.onSearchVideo(mActivity);
		}
	}

	/**
	 * Every search screen opened through this helper uses the same slide-in transition.
	 */
	private void startActivityWithAnim(Intent intent, String searchPath) {
		intent.putExtra("searchPath", searchPath);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.ivSearch) {
			onSearchButtonPressed();
		} else if (viewId == R.id.ivDelete) {
			etSearch.setText("");
		} else if (viewId == R.id.ivSpeak) {
			Intent intent = new Intent(mActivity, SpeechActivity.class);
			startActivityForResult(intent, SPEECH_ACTIVITY_REQUEST);
		} else if (viewId == R.id.etSearch) {
			gotoSeachChannel();
		} else if (viewId == R.id.llSearch) {// 点击搜索条直接搜索
			onSearchButtonPressed();
		} else if (viewId == R.id.llNavigation) {// 跳转至导航页
			// The navigation bar is visible only for book, journal, video and newspaper, so these
			// are the cases that set category extras.
			Intent intent = new Intent(mActivity, CategoryActivity.class);
			if (selectedChannel == CHANNEL_BOOK) {
				intent.putExtra("title", "图书分类");
				intent.putExtra("channel", "book");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_BOOK_CATE);
				StatWrapper.onBookBrowse(mActivity);
			} else if (selectedChannel == CHANNEL_JOURNAL) {
				intent.putExtra("title", "期刊分类");
				intent.putExtra("channel", "journal");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_JOURNAL_CATE);
				StatWrapper.onJournalBrowse(mActivity);
			} else if (selectedChannel == CHANNEL_VIDEO) {
				intent.putExtra("title", "视频分类");
				intent.putExtra("channel", "video");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_VIDEO_CATE);
				StatWrapper.onVideoBrowse(mActivity);
			} else if (selectedChannel == CHANNEL_NEWSPAPER) {
				intent.putExtra("title", "报纸分类");
				intent.putExtra("channel", "newspaper");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_NEWSPAPER_CATE);
				StatWrapper.onNewspaperBrowse(mActivity);
			}
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		} else if (viewId == R.id.btnBack) {
			mActivity.finish();
			mActivity.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * The search screen gets the channel number and the raw text of the box.
	 */
	private void gotoSeachChannel() {
		Intent intent = new Intent(mActivity, SearchChannelActivity.class);
		intent.putExtra("channel", selectedChannel);
		intent.putExtra("searchKeyWord", etSearch.getText().toString());
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.alpha_in, R.anim.hold);
	}

	/**
	 * Applies loader results on the main thread. DATA_RESET shows the spinner and empties both
	 * lists; DATA_READY fills the list for its channel; COVER_READY only refreshes the adapter.
	 */
	class ChannelHotResource extends Handler {
		protected static final int DATA_RESET = 0;
		private static final int DATA_READY = 1;
		private static final int COVER_READY = 2;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				contentList.clear();
				videoList.clear();
				adapter.notifyDataSetChanged();
				videoAdapter.notifyDataSetChanged();
				break;
			case DATA_READY:
				if (msg.arg1 != selectedChannel) { // a load of a channel left since
					break;
				}
				pbWait.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				ArrayList<Map<String, Object>> temp = (ArrayList<Map<String, Object>>) msg.obj;
				// The channel is taken from arg1, which is equal to selectedChannel at this point.
				addContentList(temp, msg.arg1);
				setAdapterNotify();
				// Covers are checked for the same list the rows were just added to.
				if (msg.arg1!=CHANNEL_VIDEO) {
					downloadCover(contentList, msg.arg1);
				} else {
					downloadCover(videoList, msg.arg1);
				}
				break;

			case COVER_READY:
				setAdapterNotify();
				break;
			}
		}

		/**
		 * A null list adds nothing. Video rows go to videoList and all others to contentList.
		 */
		private void addContentList(ArrayList<Map<String, Object>> tempList, int type) {
			if (tempList != null) {
				if (type == CHANNEL_VIDEO) {
					videoList.addAll(tempList);
				} else {
					contentList.addAll(tempList);
				}
				// The cache keeps tempList itself, not the shown list, so clearing contentList on
				// DATA_RESET leaves cached rows intact.
				if (!tempList.isEmpty() && !dataIntances.containsKey(type + "")) { // a failed load is not kept
					dataIntances.put(type + "", tempList);
				}
			}
		}
	}

	/**
	 * Attaching an adapter makes the list read it afresh, so notifying is needed only when the
	 * right adapter is already attached.
	 */
	private void setAdapterNotify() {
		if (selectedChannel == CHANNEL_VIDEO) {
			if (lvContent.getAdapter() != videoAdapter) {
				lvContent.setAdapter(videoAdapter);
			} else {
				videoAdapter.notifyDataSetChanged();
			}
		} else {
			if (lvContent.getAdapter() != adapter) {
				lvContent.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fetches covers whose local file is missing or fails to load. Each cover file is named by the
	 * item's id: serid for video, dxid for book, magid for journal, npid for newspaper.
	 */
	private void downloadCover(List<Map<String, Object>> list, final int channel) {
		if (list == null || list.size() == 0) {
			return;
		}
		if (channel == CHANNEL_VIDEO) {
			for (Map<String, Object> map : list) {
				VideoSeriesInfo videoInfo = (VideoSeriesInfo) map
						.get("videoInfo");
				// A row without its info object ends the whole scan, so rows after it are not
				// checked.
				if (videoInfo == null) {
					return;
				}
				String coveroutpath = ResourcePathGenerator
						.getLocalResourceCoverPath(videoInfo.getSerid());
				// A blank local path skips that row, since there is nowhere to save its cover.
				if (!TextUtils.isBlank(coveroutpath)) {
					File bmpFile = new File(coveroutpath);
					if (!bmpFile.exists()
							|| mImageLoader.loadImageSync((Uri
									.fromFile(bmpFile).toString())) == null) {
						downloadCover(videoInfo.getCover(),
								videoInfo.getSerid(), channel);
					}
				}

			}

		} else {
			for (Map<String, Object> map : list) {
				BookInfo bookInfo = (BookInfo) map.get("hotBook");
				if (bookInfo == null) {
					return;
				}
				String dxid = null;
				if (channel == CHANNEL_BOOK) {
					dxid = bookInfo.getDxid();
				} else if (channel == CHANNEL_JOURNAL) {
					dxid = bookInfo.getMagid();
				} else if (channel == CHANNEL_NEWSPAPER) {
					dxid = bookInfo.getNpid();
				}
				String coveroutpath = ResourcePathGenerator
						.getLocalResourceCoverPath(dxid);
				if (!TextUtils.isBlank(coveroutpath)) {
					File bmpFile = new File(coveroutpath);
					if (!bmpFile.exists()
							|| mImageLoader.loadImageSync((Uri
									.fromFile(bmpFile).toString())) == null) {
						downloadCover(bookInfo.getImgLink(), dxid, channel);
					}
				}

			}

		}

	}

	/**
	 * Loads one cover from the network. On success it saves the cover as a PNG at quality 100
	 * under the item's local path, then refreshes the adapter for that channel.
	 */
	private void downloadCover(String coverUrl, final String dxid, final int channel) {
		mImageLoader.loadImage(coverUrl, new OnLoadingListener() {

			public void onStarted(String imageUri, View view) {
			}

			public void onFailed(String imageUri, View view, LoadingException loadingException) {
			}

			// A null bitmap saves nothing and refreshes nothing.
			public void onComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					String coveroutpath = ResourcePathGenerator
							.getLocalResourceCoverPath(dxid);
					if (!TextUtils.isBlank(coveroutpath)) {
						Utils.savePNG(loadedImage, coveroutpath, 100);
						if (channel != CHANNEL_VIDEO) {
							adapter.notifyDataSetChanged();
						} else {
							videoAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			public void onCancelled(String imageUri, View view) {
			}

		});
	}

	/**
	 * Requests the video series XML from host and parses it. Any response code other than 0, or
	 * any exception, logs and returns null.
	 */
	private ArrayList<VideoSeriesInfo> getVideoInfo(String host) {
		try {

			Log.d(TAG, "get-CategoryName");
			XmlParserFactory xmlParserTop = new XmlParserFactory();
			int ires;
			xmlParserTop.getRequestFile(host);
			ires = xmlParserTop.getResponse();
			int ilen = 0;
			ArrayList<VideoSeriesInfo> listCateName;
			// Code 0 returns the parsed list, which may itself be null. Codes -1, 1, 2 and any
			// other value fall through to the final return of null.
			switch (ires) {
			case 0:
				if ((listCateName = xmlParserTop.parseCategoryVideoXML()) != null) {
					ilen = listCateName.size();
					Log.d(TAG, "get-CategoryName serListCate length is:" + ilen);
				}
				return listCateName;

			case -1:
				Log.d(TAG, "初始化失败！" + "-get-CategoryName" + host);
				break;
			case 1:
				Log.d(TAG, "下载失败！" + "-get-CategoryName" + host);
				break;
			case 2:
				Log.d(TAG, "数据长度为0" + "-get-CategoryName" + host);
				break;
			default:
				Log.d(TAG, "解析失败！" + "-get-CategoryName" + host);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
