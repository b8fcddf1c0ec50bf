/*
 * Shows meetings and schedule entries two ways: a month calendar with a per-day list below it, or
 * a flat list split into upcoming and past rows, and the title bar switches between them. Rows
 * come from the shared "schlist" and "meetinglistnew" tables and are cached in two in-memory maps,
 * one keyed by day and one by upcoming or past. Setup must run bindViews before setupCalendar and
 * setupList, because both use the bound views. Broadcasts and results from the meeting-sending
 * screen patch those maps in place by rowid1 and then push the affected lists back into their
 * adapters.
 */
package com.example.netvmeet.meetingcalendar;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.meetingcalendar.adapter.meetingAdapter;
import com.example.netvmeet.meetting.DaibanMeetingAdapter;
import com.example.netvmeet.meetting.SendMeettingActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MeetCalendarActivity extends BaseActivity {

	private ImageView backButton;

	private TextView monthField;

	private TextView weekField;

	private TextView weekdayField;

	private RelativeLayout titleLayout;

	private MycalendarView calendarView;

	private LinearLayout meetLayout;

	private TextView todayView;

	/**
	 * False shows the calendar and true shows the flat list; it starts true only when the
	 * launching intent has "type" equal to "all".
	 */
	private boolean listMode;

	private ListView listView;

	private DaibanMeetingAdapter listAdapter;

	private CalendarReceiver receiver;

	private IntentFilter receiverFilter;

	private RadioButton todayRadio;

	private RadioButton historyRadio;

	/**
	 * Holds the same list object as either the "today" or the "history" group, so rows added to
	 * that group are seen through this reference.
	 */
	private List<Row> currentRows;

	private meetingAdapter dayAdapter;

	/**
	 * The rows shown under the calendar for selectedDate; an empty list stands in when that day
	 * has no entry, so the adapter never receives null.
	 */
	private List<Row> dayMeetings;

	/**
	 * The day key in the same text form as the part of startTime before the first space, so it can
	 * be looked up in meetingsByDate.
	 */
	private String selectedDate;

	/**
	 * First visible row and its top offset in the day list, saved when scrolling stops and
	 * restored after an edited row is applied.
	 */
	private int dayScrollPosition = 0;
	private int dayScrollTop = 0;

	/**
	 * Maps each day key to the rows starting that day; filled by reloadMeetings and patched by
	 * indexMeeting and onActivityResult.
	 */
	private HashMap<String, List<Row>> meetingsByDate = new HashMap<String, List<Row>>();

	/**
	 * Holds exactly two lists: "today" for rows whose start is after the current moment and
	 * "history" for the rest, whatever day they fall on.
	 */
	private HashMap<String, List<Row>> meetingGroups = new HashMap<String, List<Row>>();

	private int listScrollPosition = 0;

	private int listScrollTop = 0;

	/**
	 * Request code for launching SendMeettingActivity; onActivityResult uses it to recognise a
	 * newly created row.
	 */
	private int createRequestCode = 1231213;

	private ImageView addButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupUi();

		// The table is loaded only when it has no rows in memory, so rows already held by the
		// application are reused as they are.
		Tbl meetingTbl = MyApplication.meetingSet.getTable("meetinglistnew");
		if (meetingTbl.rows.size() == 0) {
			meetingTbl.load();
		}
		List<Row> prows = meetingTbl.rows;
		for (Row pr : prows) {
			// Every meeting row is handed to the calendar view, including "temp" rows and rows
			// without a start time; filtering for these happens only in the index and list paths.
			calendarView.setPointChange(pr);
		}
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// this app reach it; onDestroy unregisters it.
		if (receiver != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, receiverFilter);
			}
		}
	}

	private void setupUi() {
		ActionBar actionBar = this.getActionBar();
		actionBar.setCustomView(R.layout.calendar_action_bar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		this.setContentView(R.layout.activity_meet_calendar);

		initReceiver();

		String ifList = getIntent().getStringExtra("type");
		if (ifList != null && ifList.equals("all")) {
			// listMode is still false here, so an intent "type" of "all" turns it to true and the
			// activity opens in list mode.
			listMode = !listMode;
		}

		// The caller gets RESULT_OK as soon as this screen is created, whatever the user does
		// afterwards.
		setResult(RESULT_OK);

		bindViews();

		setupCalendar();
		setupList();

		if (listMode) {
			calendarView.setVisibility(View.GONE);
			meetLayout.setVisibility(View.VISIBLE);
		} else {
			meetLayout.setVisibility(View.GONE);
			calendarView.setVisibility(View.VISIBLE);
		}
	}

	private void initReceiver() {
		receiver = new CalendarReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("iHN.chng.com.cn.richeng");
		receiverFilter.addAction("iHN.chng.com.cn.huiwu");
	}

	private void setupList() {
		ArrayList<Row> todayList = new ArrayList<Row>();
		ArrayList<Row> historyList = new ArrayList<Row>();

		// Both keys must exist before fillMeetingGroups runs, because it clears the groups through
		// get and would throw on a missing key.
		meetingGroups.put("today", todayList);
		meetingGroups.put("history", historyList);

		fillMeetingGroups();

		currentRows = meetingGroups.get("today");
		// The adapter starts on the "today" group, matching the radio button that bindViews
		// checks.
		listAdapter = new DaibanMeetingAdapter(this, currentRows, this);
		listView.setAdapter(listAdapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is the idle state, so the position is recorded only once a scroll has
				// stopped; a list with no child rows records an offset of 0.
				if (scrollState == 0) {
					listScrollPosition = view.getFirstVisiblePosition();

					listScrollTop = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Schedule rows are sorted first and meeting rows second, so in each group the schedule rows
	 * come before the meeting rows. Rows marked "temp" and rows with no startTime are left out.
	 * For example, a row starting one hour from now goes to "today" and one that started a minute
	 * ago goes to "history".
	 */
	private void fillMeetingGroups() {
		meetingGroups.get("today").clear();
		meetingGroups.get("history").clear();

		Tbl scheduleTbl = MyApplication.scheduleSet.getTable("schlist");
		if (scheduleTbl.rows.size() == 0) {
			scheduleTbl.load();
		}
		List<Row> ncrs = scheduleTbl.rows;
		for (Row ncr : ncrs) {
			if (ncr.getValue("rowid1").equals("temp"))
				continue;
			if (!TextUtils.isEmpty(ncr.getValue("startTime"))) {
				if (DateTool.toMillis(ncr.getValue("startTime")) > System.currentTimeMillis()) {
					meetingGroups.get("today").add(ncr);
				} else {
					meetingGroups.get("history").add(ncr);
				}
			}

		}

		Tbl meetingTbl = MyApplication.meetingSet.getTable("meetinglistnew");
		if (meetingTbl.rows.size() == 0) {
			meetingTbl.load();
		}
		List<Row> prows = meetingTbl.rows;
		for (Row pr : prows) {
			if (pr.getValue("rowid1").equals("temp"))
				continue;
			if (!TextUtils.isEmpty(pr.getValue("startTime"))) {
				if (DateTool.toMillis(pr.getValue("startTime")) > System.currentTimeMillis()) {
					meetingGroups.get("today").add(pr);
				} else {
					meetingGroups.get("history").add(pr);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {

		case R.id.rb_history:
			currentRows = meetingGroups.get("history");
			// The second argument is true only for the history list and false for the upcoming
			// list.
			listAdapter.setData(currentRows, true);
			break;

		case R.id.rb_today:
			currentRows = meetingGroups.get("today");
			listAdapter.setData(currentRows, false);
			break;
		default:
			break;
		}
	}

	private void setupCalendar() {
		// Today is the initial selection, and the index must be built before the day adapter reads
		// from it.
		selectedDate = DateTool.formatDate(System.currentTimeMillis());
		reloadMeetings();

		calendarView.initViews();

		// 今天被选中
		String nowDate = DateTool.formatDate(System.currentTimeMillis());
		// The key built by formatDate has to match the date part of startTime for today's rows to
		// appear here.
		dayMeetings = meetingsByDate.get(nowDate);
		if (dayMeetings == null) {
			dayMeetings = new ArrayList<Row>();
		}
		dayAdapter = new meetingAdapter(MeetCalendarActivity.this, dayMeetings,
				MeetCalendarActivity.this);
		calendarView.setlistViewAdapter(dayAdapter);

		calendarView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == 0) {
					dayScrollPosition = view.getFirstVisiblePosition();

					dayScrollTop = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		calendarView.setonDateSelectListener(new MycalendarView.OnDateSelectListener() {

			@Override
			public void onDateSelected(Calendar calendar) {
				updateHeader(calendar);

				String year = calendar.get(Calendar.YEAR) + "";
				// Calendar.MONTH is zero-based and both month and day are zero-padded: month index
				// 2 becomes "03" and day 5 becomes "05", giving year-03-05, the same form as the
				// keys in meetingsByDate.
				String month = calendar.get(Calendar.MONTH) + 1 + "";
				month = Integer.parseInt(month) < 10 ? "0" + month : month;
				String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
				day = Integer.parseInt(day) < 10 ? "0" + day : day;
				String d = year + "-" + month + "-" + day;
				selectedDate = d;

				dayMeetings = meetingsByDate.get(selectedDate);
				if (dayMeetings == null) {
					dayMeetings = new ArrayList<Row>();
				}

				dayAdapter.setRows(dayMeetings);
			}

		});

		updateHeader(Calendar.getInstance());

		todayView = (TextView) findViewById(R.id.get_today);
		todayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike a date tap, this path does not update selectedDate, so later refreshes
				// keep using the previously selected day.
				calendarView.resetToToday();

				Calendar calendar = Calendar.getInstance();
				updateHeader(calendar);

				String year = calendar.get(Calendar.YEAR) + "";
				String month = calendar.get(Calendar.MONTH) + 1 + "";
				month = Integer.parseInt(month) < 10 ? "0" + month : month;
				String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
				day = Integer.parseInt(day) < 10 ? "0" + day : day;
				String d = year + "-" + month + "-" + day;

				dayMeetings = meetingsByDate.get(d);
				if (dayMeetings == null) {
					dayMeetings = new ArrayList<Row>();
				}

				dayAdapter.setRows(dayMeetings);
			}

		});
	}

	/**
	 * Keys the row by the text before the first space of startTime. If that day already holds a
	 * row with the same rowid1, only its rowStr is overwritten, so adapters holding that Row
	 * object see the new data; otherwise the row is appended. Rows marked "temp" and rows without
	 * a startTime are ignored.
	 */
	private void indexMeeting(Row meeting) {

		if (meeting.getValue("rowid1").equals("temp"))
			return;

		if (TextUtils.isEmpty(meeting.getValue("startTime")))
			return;

		String day = meeting.getValue("startTime").split(" ")[0];
		if (meetingsByDate.containsKey(day)) {

			boolean find = false;
			for (int i = 0; i < meetingsByDate.get(day).size(); i++) {
				if (meetingsByDate.get(day).get(i).getValue("rowid1")
						.equals(meeting.getValue("rowid1"))) {
					find = true;
					meetingsByDate.get(day).get(i).rowStr = meeting.rowStr;
					break;
				}
			}
			if (!find) {
				meetingsByDate.get(day).add(meeting);
			}
		} else {
			List<Row> meetings = new ArrayList<Row>();
			meetings.add(meeting);
			meetingsByDate.put(day, meetings);
		}
	}

	private void bindViews() {
		meetLayout = (LinearLayout) findViewById(R.id.linear_meet);
		todayRadio = (RadioButton) findViewById(R.id.rb_today);
		addButton = (ImageView) findViewById(R.id.t_head);
		historyRadio = (RadioButton) findViewById(R.id.rb_history);
		listView = (ListView) findViewById(R.id.lv);
		// Checking the upcoming radio here matches setupList, which shows the "today" group first.
		todayRadio.setChecked(true);
		todayRadio.setOnClickListener(this);
		historyRadio.setOnClickListener(this);
		titleLayout = (RelativeLayout) findViewById(R.id.calendar_title);
		monthField = (TextView) findViewById(R.id.month_field);
		weekField = (TextView) findViewById(R.id.week_field);
		weekdayField = (TextView) findViewById(R.id.weekday_field);
		calendarView = (MycalendarView) findViewById(R.id.MycalendarView);

		backButton = (ImageView) findViewById(R.id.t_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling flips which of the two views is visible; no data is reloaded.
				listMode = !listMode;
				if (listMode) {
					calendarView.setVisibility(View.GONE);
					meetLayout.setVisibility(View.VISIBLE);
				} else {
					calendarView.setVisibility(View.VISIBLE);
					meetLayout.setVisibility(View.GONE);
				}
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetCalendarActivity.this,
						SendMeettingActivity.class);
				// The result comes back to onActivityResult under createRequestCode.
				MeetCalendarActivity.this.startActivityForResult(intent,
						createRequestCode);
			}
		});
	}

	private void updateHeader(Calendar calendar) {
		// The month is shown one-based; the second field reads year, unit, then the week-of-year
		// number and its unit.
		monthField.setText(calendar.get(Calendar.MONTH) + 1 + "");
		weekField.setText(calendar.get(Calendar.YEAR)
				+ getString(R.string.calendar_unit_year) + " "
				+ getString(R.string.calendar_di)
				+ calendar.get(Calendar.WEEK_OF_YEAR)
				+ getString(R.string.calendar_unit_week));
		weekdayField.setText(weekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a localized name; any
	 * other value returns null.
	 */
	private String weekdayName(int day) {
		String weekday = null;
		switch (day) {
		case 1:
			weekday = getString(R.string.calendar_time_sun);
			break;
		case 2:
			weekday = getString(R.string.calendar_time_mon);
			break;
		case 3:
			weekday = getString(R.string.calendar_time_tues);
			break;
		case 4:
			weekday = getString(R.string.calendar_time_wed);
			break;
		case 5:
			weekday = getString(R.string.calendar_time_thur);
			break;
		case 6:
			weekday = getString(R.string.calendar_time_fri);
			break;
		case 7:
			weekday = getString(R.string.calendar_time_sat);
			break;
		}
		return weekday;
	}

	/**
	 * Rebuilds the per-day index from scratch. Every schlist row is indexed. A meetinglistnew row
	 * is indexed only when it has no finishTime or DateTool.isNotExpired accepts its finishTime.
	 */
	public void reloadMeetings() {
		// Clearing first means rows that have left the tables do not remain under their old day.
		meetingsByDate.clear();

		Tbl scheduleTbl = MyApplication.scheduleSet.getTable("schlist");
		if (scheduleTbl.rows.size() == 0) {
			scheduleTbl.load();
		}
		List<Row> ncrs = scheduleTbl.rows;
		for (Row ncr : ncrs) {
			indexMeeting(ncr);
		}

		Tbl meetingTbl = MyApplication.meetingSet.getTable("meetinglistnew");
		if (meetingTbl.rows.size() == 0) {
			meetingTbl.load();
		}
		List<Row> prows = meetingTbl.rows;
		for (Row pr : prows) {
			// A meeting with no finishTime is always indexed; otherwise DateTool.isNotExpired
			// decides.
			if (TextUtils.isEmpty(pr.getValue("finishTime"))) {
				indexMeeting(pr);
			} else {
				if (DateTool.isNotExpired(pr.getValue("finishTime"))) {
					indexMeeting(pr);
				}
			}
		}
	}

	/**
	 * Receives rows pushed as a serialized rowStr in the intent. The "huiwu" action only marks the
	 * calendar. The other registered action updates the day index, the visible day list, and the
	 * upcoming or past groups, then refreshes whichever list the radio buttons currently select.
	 */
	private class CalendarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Row meeting = new Row();
			if ("iHN.chng.com.cn.huiwu".equals(intent.getAction())) {
				meeting.rowStr = intent.getStringExtra("huiwu");
				calendarView.setPointChange(meeting);

			} else {
				meeting.rowStr = intent.getStringExtra("meeting");
				// A "temp" row is dropped before it touches the calendar or any cache.
				if (meeting.getValue("rowid1").equals("temp"))
					return;

				calendarView.setPointChange(meeting);

				indexMeeting(meeting);

				// The day list is refreshed only when the row's day is the one currently selected;
				// other days pick it up from the index when they are next selected.
				if (!TextUtils.isEmpty(meeting.getValue("startTime"))) {
					if (meeting.getValue("startTime").split(" ")[0]
							.equals(selectedDate)) {
						dayMeetings = meetingsByDate.get(selectedDate);
						if (dayMeetings == null) {
							dayMeetings = new ArrayList<Row>();
						}

						dayAdapter.setRows(dayMeetings);
					}
				}

				if (!TextUtils.isEmpty(meeting.getValue("startTime"))) {
					if (DateTool.toMillis(meeting.getValue("startTime")) > System
							.currentTimeMillis()) {
						// Here find stays true when no row with this rowid1 exists in the group,
						// and only then is the row appended; a match only has its rowStr replaced.
						boolean find = true;
						for (int i = 0; i < meetingGroups.get("today").size(); i++) {
							if (meetingGroups.get("today").get(i).getValue("rowid1")
									.equals(meeting.getValue("rowid1"))) {
								meetingGroups.get("today").get(i).rowStr = meeting.rowStr;
								find = false;
								break;
							}
						}
						if (find) {
							meetingGroups.get("today").add(meeting);
						}
					} else {
						boolean find = true;
						for (int i = 0; i < meetingGroups.get("history").size(); i++) {
							if (meetingGroups.get("history").get(i).getValue("rowid1")
									.equals(meeting.getValue("rowid1"))) {
								meetingGroups.get("history").get(i).rowStr = meeting.rowStr;
								find = false;
								break;
							}
						}
						if (find) {
							meetingGroups.get("history").add(meeting);
						}
					}
				}

				// The group shown follows the radio button, and the history list passes true as in
				// onClick.
				if (todayRadio.isChecked()) {
					currentRows = meetingGroups.get("today");
					listAdapter.setData(currentRows, false);
				} else {
					currentRows = meetingGroups.get("history");
					listAdapter.setData(currentRows, true);
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles an edited schedule row. It is written to schlist and saved, then copied by
		// rowid1 into the cached rows for its start day and into the current list.
		if (resultCode == RESULT_OK && requestCode == 1212 && data != null) {

			// The row is rebuilt from the returned rowStr, and its day key is read from startTime
			// before the row is saved.
			Row meeting = new Row();
			meeting.rowStr = data.getStringExtra("rowStr");
			String day = meeting.getValue("startTime").split(" ")[0];

			Tbl scheduleTbl = MyApplication.scheduleSet.getTable("schlist");
			scheduleTbl.addRow(meeting);
			scheduleTbl.save();

			// The null check stops the loop when the row's day has no entry; only rows already
			// cached are patched, and nothing is appended.
			for (int i = 0; meetingsByDate.get(day) != null && i < meetingsByDate.get(day).size(); i++) {
				if (meetingsByDate.get(day).get(i).getValue("rowid1")
						.equals(meeting.getValue("rowid1"))) {
					meetingsByDate.get(day).get(i).rowStr = meeting.rowStr;
					break;
				}
			}

			dayMeetings = meetingsByDate.get(selectedDate);
			if (dayMeetings == null) {
				dayMeetings = new ArrayList<Row>();
			}

			dayAdapter.setRows(dayMeetings);
			// Restores the day list's scroll position saved by its scroll listener, since setRows
			// may reset it.
			calendarView.getListView().setSelectionFromTop(dayScrollPosition,
					dayScrollTop);

			// Patches the same Row inside whichever group currentRows aliases, then re-sets the
			// data and restores the flat list's saved scroll position.
			for (int i = 0; i < currentRows.size(); i++) {
				if (currentRows.get(i).getValue("rowid1").equals(meeting.getValue("rowid1"))) {
					currentRows.get(i).rowStr = meeting.rowStr;
					break;
				}
			}

			if (todayRadio.isChecked()) {
				listAdapter.setData(currentRows, false);
			} else {
				listAdapter.setData(currentRows, true);
			}
			listView.setSelectionFromTop(listScrollPosition, listScrollTop);

		} else if (resultCode == RESULT_OK && requestCode == createRequestCode
				&& data != null) {

			Tbl scheduleTbl = MyApplication.scheduleSet.getTable("schlist");
			String rowid1 = data.getStringExtra("rowid1");
			// The created row is read back from the schlist table's rowMap by the returned rowid1,
			// not from the intent; a missing or "temp" row ends handling.
			Row meeting = scheduleTbl.rowMap.get(rowid1);
			if (meeting == null || meeting.getValue("rowid1").equals("temp"))
				return;

			calendarView.setPointChange(meeting);
			// The row is appended to its day's list without checking rowid1, unlike indexMeeting.
			if (!meetingsByDate.containsKey(meeting.getValue("startTime").split(" ")[0])) {
				List<Row> temp = new ArrayList<Row>();
				temp.add(meeting);
				meetingsByDate.put(meeting.getValue("startTime").split(" ")[0], temp);
			} else {
				meetingsByDate.get(meeting.getValue("startTime").split(" ")[0]).add(
						meeting);
			}

			dayMeetings = meetingsByDate.get(selectedDate);
			if (dayMeetings == null) {
				dayMeetings = new ArrayList<Row>();
			}

			dayAdapter.setRows(dayMeetings);

			if (!TextUtils.isEmpty(meeting.getValue("startTime"))) {
				if (DateTool.toMillis(meeting.getValue("startTime")) > System
						.currentTimeMillis()) {
					// Because currentRows is one of these two group lists, a row added to the
					// group on display appears after the setData call below.
					meetingGroups.get("today").add(meeting);
				} else {
					meetingGroups.get("history").add(meeting);
				}
			}

			if (todayRadio.isChecked()) {
				listAdapter.setData(currentRows, false);
			} else {
				listAdapter.setData(currentRows, true);
			}

		}
	}
}
