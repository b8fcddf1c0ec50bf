/*
 * A calendar widget that stacks a swipeable month pager, a week pager, a weekday title row, a
 * divider and an event list. Vertical drags on the grids or the list slide the month pager up or
 * down and decide between month mode and week mode, then snap into place on release. Short taps
 * pick a day, and paging either calendar moves the other one to the same date. Selections go out
 * through OnDateSelectListener, and both calendars mark the date keys collected from Events.
 * Nothing is built until initViews is called after construction.
 */
package com.example.netvmeet.meetingcalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.meetingcalendar.adapter.CalendarTitleAdapter;
import com.example.netvmeet.meetingcalendar.entity.DateObj;
import com.example.netvmeet.meetingcalendar.entity.Events;
import com.example.netvmeet.meetingcalendar.view.SwapCalendar;
import com.example.netvmeet.meetingcalendar.view.WrapContentViewPager;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MycalendarView extends RelativeLayout {

	/**
	 * Day cells of the month and week pages on screen, fetched again from the calendars at the
	 * start of every touch event, so a tap reads the page showing now.
	 */
	private DateObj[] monthDays;
	private DateObj[] weekDays;

	private int currentPage;

	private OnDateSelectListener dateSelectListener;

	/**
	 * Starts each touch as the selected cell (0 to 41, a six-by-seven grid). A tap then replaces
	 * it with the index of the cell that was hit.
	 */
	private int dayIndex;
	/**
	 * One sixth of the month pager's height, because the month page has six rows; for example a
	 * 600 px pager gives 100 px rows.
	 */
	private float rowHeight;

    private GridView monthGrid;
    private GridView weekGrid;
	private float columnWidth;
	/**
	 * Set by drags and read on release: true snaps to week layout, false to month layout. It only
	 * changes once a drag passes two row heights.
	 */
	private Boolean weekMode;
	/**
	 * Height above the selected day's row (row index times rowHeight). dragPager uses it to decide
	 * when that row has slid past the top and the week pager should show.
	 */
	private float offsetThreshold;
	private int rowCount;
	private int[] pageOffsets;

	private OnListScrollStopListener listScrollStopListener;
	
	/**
     * 要查看事件列表的日期[星期一，] [星期二] ...[星期天]
     */
    private GridView titleGrid;

	private SwapCalendar monthCalendar;
	private SwapCalendar weekCalendar;

	private WrapContentViewPager monthPager;
	private WrapContentViewPager weekPager;

	private Context context;

	private ListView listView;
	private RelativeLayout.LayoutParams listLayoutParams;

	private TextView listViewHelper;
	private float listTopY;

    private Boolean weekShown;
    private Boolean scrolling;

	private Date selectedDate;
	private Calendar calendar = Calendar.getInstance();

	private TextView divider;

    /**
     * Date strings that have events. The same list is handed to both SwapCalendars and to
     * setMarkedDates, and no key is added twice.
     */
    private ArrayList<String> dateKeys = new ArrayList<String>();
    private HashMap<String, ArrayList<Row>> eventsByDate;
	private Events events;
	/**
	 * Constructors only keep the context; initViews must run before any other method, since every
	 * view field stays null until then.
	 */
	public MycalendarView(Context context) {
		super(context);
		this.context = context;
	}

	public MycalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MycalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	/**
	 * Register the date listener before calling this: it is notified once here with the current
	 * time, and a null listener gets nothing.
	 */
	public void initViews(){
		LayoutInflater.from(context).inflate(R.layout.calendar, this);
		listViewHelper = (TextView) this.findViewById(R.id.list_view_helper);



		events = new Events();
        eventsByDate = events.groupEventsByDate();
        // Keys are copied into dateKeys only if absent, so a second call cannot add duplicates.
        for (String date : eventsByDate.keySet()) {
			if(!dateKeys.contains(date)) dateKeys.add(date);
		}

		titleGrid = (GridView) this.findViewById(R.id.title);
		listView = (ListView) this.findViewById(R.id.listview);
		CalendarTitleAdapter adapter = new CalendarTitleAdapter(context);
		titleGrid.setAdapter(adapter);
		titleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		selectedDate = Calendar.getInstance().getTime();
		calendar.setTime(selectedDate);
		if (dateSelectListener != null) {
			dateSelectListener.onDateSelected(calendar);
		}

		monthPager = (WrapContentViewPager) findViewById(R.id.month_viewpager);
		weekPager = (WrapContentViewPager) findViewById(R.id.week_viewpager);
        // The last int sets the calendar type: 1 for the month pager, 2 for the week pager.
        // bindPageChange and resetCurrentMonth use the same codes.
        monthCalendar = new SwapCalendar(context, selectedDate, monthPager, 1, dateKeys);
        weekCalendar = new SwapCalendar(context, selectedDate, weekPager, 2, dateKeys);

        // Each call moves its view to the top of the stack, so the week pager ends above the title
        // row, which sits above the month pager. When the month pager slides up, the title covers
        // its hidden rows.
        monthPager.bringToFront();
        titleGrid.bringToFront();
        weekPager.bringToFront();

        bindPageChange(monthCalendar, weekCalendar);
        bindPageChange(weekCalendar, monthCalendar);

        monthGrid = monthCalendar.getCurrentGrid();


		divider = (TextView) this.findViewById(R.id.divider);
		divider.bringToFront();

		monthPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// Runs only when the month pager rests right below the title, its full
						// month position. Only then is the helper's Y recorded as the list's lower
						// bound and the divider and list placed under the pager.
						if (monthPager.getY() == titleGrid.getBottom()) {
							listTopY = listViewHelper.getY();
							divider.setY(monthPager.getY()
									+ monthPager.getHeight() + 2);
							listView.setY(monthPager.getY()
									+ monthPager.getHeight() + divider.getHeight());
							resizeListView();
						}
					}
				});

		weekShown = false;
		scrolling = false;
		// This listener always returns false, so the list keeps its own scrolling. The pager is
		// dragged only at a list edge: at the top while the week shows, to pull the month open, or
		// at the bottom while the month shows, to push it shut. It is also dragged when the list
		// has no adapter.
		listView.setOnTouchListener(new OnTouchListener() {
			float lastY, currentY, totalDy;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/**
				 * 改变变量的值
				 */
				// 年月日的数组
				monthDays = monthCalendar.getCurrentDays();
				weekDays = weekCalendar.getCurrentDays();
				monthLocation = new int [2];
				monthPager.getLocationOnScreen(monthLocation);
				pageOffsets = new int [2];
				pageOffsets[1] = monthPager.getTop();
				dayIndex = monthCalendar.getSelectedPosition(); //返回值应该在0~41
				rowHeight = (float) (monthPager.getHeight() / 6.0); // 每个row的高度
				columnWidth = monthGrid.getColumnWidth(); // 每个column宽度
				rowCount = dayIndex/7; // 第几行
				offsetThreshold = rowCount * rowHeight; // 偏移过的高度


				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						lastY = event.getRawY();
						break;
					// The release snaps to whatever mode the drag chose; animatePagers reads
					// weekMode, so the branch and the animation always agree.
					case MotionEvent.ACTION_UP: // 手指离开屏幕时
						if (weekMode) {        // weekMode:true->week calemdar
							weekPager.setVisibility(View.VISIBLE);  // 显示weekView
							animatePagers();
							weekCalendar.updateSideMonths(2);  // 刷新数据
							resizeListView();
                            weekShown = true;     // 点击之后是周模式了，初始是月模式
						} else {                // If month is selected
							weekPager.setVisibility(View.GONE);  // 隐藏weekview
							animatePagers();
                            monthCalendar.updateSideMonths(1);
                            weekShown = false;  // 点击之后就是月模式了
							resizeListView();
						};
						// Resetting here makes each gesture measure its own distance; without it a
						// later drag would start from the old total.
						totalDy = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						currentY = event.getRawY();
						if ((listView != null) && (listView.getAdapter() != null)
								&& (listView.getFirstVisiblePosition() == 0) && weekShown
								&& (listView.getChildAt(0) != null)
								&& (listView.getChildAt(0).getTop() >= 0)) {
							dragPager(lastY, currentY);
							totalDy += currentY - lastY;
						} else if ((listView != null) && (listView.getAdapter() != null)
								&& (listView.getLastVisiblePosition() == (listView.getCount() - 1))
								&& !weekShown
								&& (listView.getChildAt(listView.getChildCount() - 1) != null)
								&& (listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView
								.getHeight())) {
							dragPager(lastY, currentY);
							totalDy += currentY - lastY;
						} else if (listView.getAdapter() == null) {
							dragPager(lastY, currentY);
							totalDy += currentY - lastY;
						}
						// A positive total is a downward drag. With 100 px rows, pulling down more
						// than 200 px picks month mode, and pushing up more than 200 px picks week
						// mode.
						if (totalDy > rowHeight * 2) {
							weekMode = false;
						}
						if (totalDy < -rowHeight * 2) {
							weekMode = true;
						}

						// Movements of 15 px or less in total do not count as scrolling.
						if (Math.abs(totalDy) > 15) {
							scrolling = true;
						} else {
							scrolling = false;
						}
						lastY = event.getRawY();
						break;
					default:
						break;
				}
				// return true: consume ,return false: bubble ,既然这里返回了false那么就自发了
				return false;
			}
		});

		weekMode = false;
		currentPage = 1;
		// Handles both day grids and consumes their events, returning true. A move that is more
		// vertical than horizontal drags the pager; otherwise the ViewPager handles the horizontal
		// swipe. On release, a vertical travel under 8 px counts as a tap.
		View.OnTouchListener touchListener = new OnTouchListener() {
			float lastX, lastY, downX, downY, curX, curY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				/**
				 * 改变变量的值
				 */
				// 年月日的数组
				monthDays = monthCalendar.getCurrentDays();
				weekDays = weekCalendar.getCurrentDays();
				monthLocation = new int [2];
				monthPager.getLocationOnScreen(monthLocation);
				pageOffsets = new int [2];
				pageOffsets[1] = titleGrid.getBottom();
				dayIndex = monthCalendar.getSelectedPosition(); //返回值应该在0~41
				rowHeight = (float) (monthPager.getHeight() / 6.0); // 每个row的高度
				columnWidth = monthGrid.getColumnWidth(); // 每个column宽度
				rowCount = dayIndex/7; // 第几行
				offsetThreshold = rowCount * rowHeight; // 偏移过的高度


                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: // 点在屏幕上的一瞬间
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP: // 手指离开屏幕时
                        curX = event.getRawX();
                        curY = event.getRawY();
                        if (weekMode) {
                            weekPager.setVisibility(View.VISIBLE);
                            if (Math.abs(downY - curY) < 8) { // 被认为是一次点击事件
                                // Raw screen X divided by column width gives the column; for
                                // example X 250 with 100 px columns hits column 2. A week page has
                                // one row, so the column is the index into weekDays.
                                dayIndex = (int) (curX / columnWidth); // 点击的那一天在第几列
                                if (dayIndex >= 0 && dayIndex < 7) {
                                    selectedDate = weekDays[dayIndex].getDate();
                                    weekCalendar.selectDate(selectedDate);
                                    monthCalendar.resetCurrentMonth(selectedDate, 1);
                                }
                                // This runs even when the column is out of range, and then reports
                                // the date that was already selected.
                                calendar.setTime(selectedDate);
                                if (dateSelectListener != null) {
                                    dateSelectListener.onDateSelected(calendar);
                                }
                            } else {
                                weekPager.setVisibility(View.VISIBLE);
                                animatePagers(); 				 // 回到weekcalendar的位置
                                weekCalendar.updateSideMonths(2); // 更新数据
                                resizeListView();
                            }
                        } else {
                            weekPager.setVisibility(View.GONE);
                            if (Math.abs(downY - curY) < 8) {
                                int column = (int) (curX / columnWidth);
                                // Both values are in screen coordinates, so their difference is
                                // the Y inside the grid. For example Y 530, grid top 300 and 100
                                // px rows give row 2; column 3 then gives cell 2*7+3 = 17.
                                int row = (int) ((curY - monthLocation[1]) / rowHeight); // 注意这里monthLocation[1]
                                dayIndex = row * 7 + column;
                                if (dayIndex >= 0 && dayIndex < 42) {
                                    selectedDate = monthDays[dayIndex].getDate();
                                    if (!monthDays[dayIndex].isInMonth()) { // 如果点击到的那一天不是在该月份里面
                                        // A cell from another month has index below 20 when it
                                        // lies in the leading days and 20 or more when it lies in
                                        // the trailing days, so this picks the direction to page.
                                        if (monthDays[dayIndex].getIndex() < 20)
                                            monthCalendar.showPreviousMonth(selectedDate);
                                        else
                                            monthCalendar.showNextMonth(selectedDate);
                                    }
                                    monthCalendar.selectDate(selectedDate);
                                    weekCalendar.resetCurrentMonth(selectedDate, 2);
                                    // The side pages are refreshed too, so their selection and
                                    // markers match the new date.
                                    monthCalendar.getPreviousAdapter().notifyDataSetChanged();
                                    monthCalendar.getNextAdapter().notifyDataSetChanged();
                                    calendar.setTime(selectedDate);
                                    if (dateSelectListener != null) {
                                        dateSelectListener.onDateSelected(calendar);
                                    }
                                }
                            } else {
                                weekPager.setVisibility(View.GONE);
                                animatePagers();
                                monthCalendar.updateSideMonths(1);
                                resizeListView();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        curX = event.getRawX();
                        curY = event.getRawY();
                        if (Math.abs(curX - downX) < Math.abs(curY - downY)) { // 如果垂直方向的移动更大(向上or向下)
                            monthPager.requestDisallowInterceptTouchEvent(true);
                            weekPager.requestDisallowInterceptTouchEvent(true);
                            dragPager(lastY, curY);
                            // The drag is measured from the point where the finger went down, not
                            // summed per event. Moving up more than two rows picks week mode, and
                            // moving down more than two rows picks month mode.
                            if (downY - curY > rowHeight * 2) {
                                weekMode = true;
                            }
                            if (downY - curY < -rowHeight * 2) {
                                weekMode = false;
                            }
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                        }
                        break;
                    default:
                        return false;
                }
                // return true: consume ,return false: bubble ,既然这里返回了true那么就不自发了
                return true;
			}
		};

        weekGrid = weekCalendar.getCurrentGrid();
        monthGrid.setOnTouchListener(touchListener);
        weekGrid.setOnTouchListener(touchListener);
	}

	private int[] monthLocation;

	/**
	 * Moves the month pager by the finger's step and undoes the step if the pager would go below
	 * rowHeight or above -4 rows. With 100 px rows it stays between -400 and 100. The divider and
	 * list are then kept stuck under the pager.
	 */
	public void dragPager(float lastY, float currentY) {
		monthPager.requestDisallowInterceptTouchEvent(true);
		weekPager.requestDisallowInterceptTouchEvent(true);
		monthPager.setY(monthPager.getY() + (currentY - lastY));

		if (monthPager.getY() > rowHeight) {
			monthPager.requestDisallowInterceptTouchEvent(true);
			monthPager.setY(monthPager.getY() - (currentY - lastY));
		}
		if (monthPager.getY() < -4 * rowHeight) {
			monthPager.requestDisallowInterceptTouchEvent(true);
			monthPager.setY(monthPager.getY() - (currentY - lastY));
		}

		// Integer height/6 is one row. With a 600 px pager and the selected day in row 2, the
		// offset is -100+200+Y, so the week pager shows once Y drops below -100. No change is made
		// when the offset is more than 300 px away.
		float offset = (-monthPager.getHeight()/6) + offsetThreshold
				+ monthPager.getY();
		if (Math.abs(offset) <= 300) {
			if (offset < 0)
				weekPager.setVisibility(View.VISIBLE);
			else
				weekPager.setVisibility(View.GONE);
		}

		divider.setY(monthPager.getY() + monthPager.getHeight() + 2);
		listView.setY(monthPager.getY() + monthPager.getHeight()
				+ divider.getHeight());
	}

	/**
	 * Duration 0 makes these jumps instant. Week mode lifts the month pager by five of its six
	 * rows, less 5 px, and puts the divider and list under the week pager. Month mode puts the
	 * pager back under the title.
	 */
	public void animatePagers() {
		if (weekMode) {
			monthPager.animate()
					.y(-monthPager.getHeight() / 6 * 5
							+ titleGrid.getHeight() - 5).setDuration(0)
					.start();
			divider.animate()
					.y(weekPager.getHeight() + titleGrid.getHeight()
							+ 2).setDuration(0).start();
			listView.animate()
					.y(weekPager.getHeight() + titleGrid.getHeight() + divider.getHeight())
					.setDuration(0).start();
		} else {
			monthPager.animate().y(titleGrid.getHeight()).setDuration(0)
					.start();
			divider.animate()
					.y(titleGrid.getHeight() + monthPager.getHeight())
					.setDuration(0).start();
			listView.animate()
					.y(monthPager.getHeight() + divider.getHeight()
							+ titleGrid.getHeight()).setDuration(0).start();
		}
	}

	/**
	 * Called once for each direction, so paging either calendar moves the other to the same date.
	 * Pages 0, 1 and 2 are read as previous, current and next, and currentPage comes from
	 * onPageSelected.
	 */
	private void bindPageChange(final SwapCalendar source,
								final SwapCalendar target) {
		source.getViewPager().setOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
						// State 0 is the ViewPager idle state, so this runs once, after a swipe
						// has settled. Settling on page 1 means no page change.
						if (state == 0) {
							if (currentPage == 1)
								return;
							if (state == 0) {
								calendar.setTime(source.getDate());
								if (currentPage == 2) {
									// A month calendar steps one month and a week calendar steps
									// seven days. The other calendar is then reset with its own
									// type code.
									if (source.getCalendarType() == 1) {
										calendar.add(Calendar.MONTH, 1);
										source.showNextMonth(calendar.getTime());
										selectedDate = calendar.getTime();
                                        target.resetCurrentMonth(selectedDate, 2);
									} else {
										calendar.add(Calendar.DATE, 7);
										source.showNextMonth(calendar.getTime());
										selectedDate = calendar.getTime();
                                        target.resetCurrentMonth(selectedDate, 1);
									}
								}
								if (currentPage == 0) {
									if (source.getCalendarType() == 1) {
										calendar.add(Calendar.MONTH, -1);
										source.showPreviousMonth(calendar.getTime());
										selectedDate = calendar.getTime();
                                        target.resetCurrentMonth(selectedDate, 2);
									} else {
										calendar.add(Calendar.DATE, -7);
										source.showPreviousMonth(calendar.getTime());
										selectedDate = calendar.getTime();
                                        target.resetCurrentMonth(selectedDate, 1);
									}
								}
								source.previousAdapter.notifyDataSetChanged();
								source.nextAdapter.notifyDataSetChanged();
								source.selectDate(selectedDate);
								calendar.setTime(selectedDate);
								if (dateSelectListener != null) {
									dateSelectListener.onDateSelected(calendar);
								}
							}
						}
					}

					@Override
					public void onPageScrolled(int position,
											   float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						currentPage = position;
					}
				});
	}

	public void setonDateSelectListener(OnDateSelectListener listener) {
		this.dateSelectListener = listener;
	}

	public void setonListScrollStopListener(OnListScrollStopListener listener) {
		this.listScrollStopListener = listener;
	}

	/**
	 * The list fills the space from under the divider down to the helper's Y. For example helper Y
	 * 1500, pager Y 100, pager height 600 and divider 2 give 798 px. Until the layout listener has
	 * set listTopY, that bound is 0.
	 */
	private void resizeListView() {
		listLayoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		int height = (int) (listTopY - monthPager.getY()
				- monthPager.getHeight() - divider.getHeight());
		// setLayoutParams lays out again and so calls the global layout listener again: an unchanged
		// height is not set, or the two would re-lay the view out on every layout.
		if (listLayoutParams.height == height) return;
		listLayoutParams.height = height;
		listView.setLayoutParams(listLayoutParams);
	}

	public void setlistViewAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public interface OnDateSelectListener {
		public void onDateSelected(Calendar calendar);
	}

	public interface OnListScrollStopListener {
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Moves both calendars to today and refreshes their side pages, but leaves selectedDate and
	 * the listener as they were.
	 */
	public void resetToToday() {
		Date today = Calendar.getInstance().getTime();
		monthCalendar.resetCurrentMonth(today, 1);
        monthCalendar.updateSideMonths(1);
		weekCalendar.resetCurrentMonth(today, 2);
        weekCalendar.updateSideMonths(2);
	}
	
	/**
	 * 更新资源，在calendar中做出标记
	 * @param event
	 */
	public void setPointChange(Row event) {
		// The first ten characters of startTime are the date key, so it must use the same date
		// form as the keys from groupEventsByDate. The full string is turned into milliseconds for
		// the marker.
		String startTime  = event.getValue("startTime");
		String date = startTime.substring(0,10);
		String type = event.rowStr;
		java.util.Date d = new java.util.Date(DateTool.toMillis(startTime));
		monthCalendar.markDate(d);  // 标记月份view，在月
		weekCalendar.markDate(d);  // 标记一周的view
		// setMarkedDates is called only when a new key appears; a known date is already in the
		// shared list, so markDate alone is enough.
		if (!dateKeys.contains(date)) {
			dateKeys.add(date);
			monthCalendar.setMarkedDates(dateKeys);
			weekCalendar.setMarkedDates(dateKeys);
		}
		eventsByDate = events.addEvent(new Row(), date, type);
	}



}
