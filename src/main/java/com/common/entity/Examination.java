package com.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of exams. A nextpage of "0" marks the last page.
 */
public class Examination {

	/**
	 * Defaults to "1" so a reply without nextpage is not taken for the last page.
	 */
	public String nextpage = "1";
	public List<ExamsBean> exams = new ArrayList<ExamsBean>();

	public List<ExamsBean> getExams() {
		return exams;
	}

	/**
	 * A reply that leaves out score gives 0 here, not -1.
	 */
	public static class ExamsBean {

		public String name;
		public String url;
		/** "2" running, "3" ended. */
		public String estate;
		/** "0" failed, "1" passed, anything else no result yet. */
		public String state;
		/** -1 when there is no score yet. */
		public int score;

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public String getEstate() {
			return estate;
		}

		public String getState() {
			return state;
		}

		public int getScore() {
			return score;
		}
	}
}
