package inno4.net.utils.validation;

import inno4.core.utils.text.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PrameterValidator{

	
	public static final String TYPE_STRING ="STRING";
	public static final String TYPE_NUMBER ="NUMBER";
	
	public static final String NOT_EMPTY ="NOT_EMPTY";
	public static final String EMPTY ="EMPTY";
	
	/**
	 * Returns the first error message found, or null when every parameter passes. Each row needs
	 * six entries, and entries 3 and 4 must be Integer.
	 */
	public static String checkParam(Object paramInfos[][],Map<String,String> params){
        for(int i=0; i<paramInfos.length; i++){
        	//[][0] : 파라미터명
    		//[][1] : 파라미터 데이터 타입
    		//[][2] : 파라미터 필수 여부 		= NOT_EMPTY, EMPTY
    		//[][3] : Byte 체크 한다면 최소 값  값 없다면 -1
    		//[][4] : Byte 체크 한다면 최대 값  값 없다면 -1		
    		//[][5] : 허용하지 않는 문자열(':' 구분), null값일 경우 제외
        	
        	String paramKey = StringUtil.valueOf(paramInfos[i][0]);//[][0] : 파라미터명
        	String paramValue = params.get(paramKey);
        	
        	//[][2] 등록 여부 체크
        	if(StringUtils.equals(NOT_EMPTY, StringUtil.valueOf(paramInfos[i][2]))) {
        		// Only NOT_EMPTY makes a parameter required; any other value in entry 2 allows it
        		// to be absent.
        		if(StringUtils.isEmpty(paramValue)) return paramKey + "은(는) 필수 값";
        	}
        	
        	String paramType = StringUtil.valueOf(paramInfos[i][1]);//[][1] : 파라미터 데이터 타입
        	if(StringUtils.equals(TYPE_STRING, paramType)){
        		//문자열은 별도 체크 없음
        	}else if(StringUtils.equals(TYPE_NUMBER, paramType)){
        		// isNumeric accepts only digits, so "-1" and "1.5" are rejected.
        		if(!StringUtils.isEmpty(paramValue) && !StringUtils.isNumeric(paramValue)){
        			return paramKey + "은(는) 숫자만 입력 가능";
        		}
        	}
        	
        	// Length and character checks run only when a value is present.
        	if(!StringUtils.isEmpty(paramValue)) {
	        	//Byte 단위 사용시 - 값 존재할 경우만 체크
	        	int dataLength = getByteLength(paramValue); //UTF-8 byte length
	        	int minLength = (Integer)paramInfos[i][3];//[][3] : Byte 체크 한다면 최소 값  값 없다면 -1
	        	int maxLength = (Integer)paramInfos[i][4];//[][4] : Byte 체크 한다면 최대 값  값 없다면 -1
	        	
	        	// With min alone the length must equal min exactly; with max alone it is an upper
	        	// bound; with both it is an inclusive range. For example, min 5 and max 10 accept
	        	// 5 to 10 bytes.
	        	if(!(minLength == -1 && maxLength == -1)){
		        	//5 byte 같을 경우
		        	if(minLength != -1 && maxLength == -1){
		        		if(dataLength != minLength){
		        			return paramKey + " 자리수 오류";
		        		}
		        	}//5이하 일 경우
		        	else if(minLength == -1 && maxLength != -1){
		        		if(dataLength> maxLength){
		        			return paramKey + " 자리수 오류";
		        		}
		        	}//5~10 byte 사이 일 경우
		        	else if(dataLength< minLength || dataLength > maxLength){
		        		return paramKey + " 자리수 오류";
		        	}
	        	}
	        	
	        	
	        	//특수 문자 오류로 들어 오는 값 체크하기
	        	//뺄값 넣어 주기
	        	if(paramInfos[i][5] != null){//[][5] : 허용하지 않는 문자열 체크
		        	// Disallowed substrings are ':'-separated, with spaces removed before
		        	// splitting.
		        	String validStr = StringUtil.valueOf(paramInfos[i][5]);
		        	if(!StringUtils.isEmpty(paramValue) && getValidCheck(paramValue,validStr)){
		        		return paramKey + " 유효하지 않는 입력값 [" + validStr + "]";
		        	}
	        	}
        	}
    	}
    	
    	return null;
    }
    
    private static int getByteLength(String data){
    	try {
			return data.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
    }
    
    private static boolean getValidCheck(String param,String validStr){
    	boolean isError = false;
    	
    	//뺄값 넣어 주기
    	//공백 제거
		String[] validStrs = StringUtils.split(StringUtils.replace(validStr," ",""),":");
		// The loop stops at the first disallowed substring found in the value.
		for(int i=0;i<validStrs.length && !isError;i++){
			if(StringUtils.contains(param, validStrs[i])){
				isError = true;
			}
		}

		return isError;
    }

}
